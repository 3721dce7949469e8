package com.tencent.tws.framework.mvp;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the host's MVP base: a presenter holding its view weakly between attach and detach.
 */
public class MVPBasePresenter<V> {
    protected WeakReference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    public void resume() {
    }

    public void stop() {
    }
}
