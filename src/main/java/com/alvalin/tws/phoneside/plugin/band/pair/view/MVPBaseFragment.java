/*
 * Base for fragments backed by a presenter. createPresenter is called once in every onCreate, and
 * its result is attached to this fragment. Resume, stop and destroy are forwarded to the presenter
 * after the framework's own handling. Every later callback dereferences the presenter, so
 * subclasses must return a non-null one.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.app.Fragment;
import android.os.Bundle;

import com.tencent.tws.framework.mvp.MVPBasePresenter;

/**
 * A fragment that is the view of its presenter: the presenter is made and attached on create,
 * follows resume and stop, and is detached on destroy.
 */
public abstract class MVPBaseFragment extends Fragment {
    protected MVPBasePresenter presenter;

    public abstract MVPBasePresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
