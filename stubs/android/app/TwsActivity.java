package android.app;

import com.tencent.tws.assistant.app.ActionBar;

/**
 * Stand-in for the host ROM's activity: its action bar is the platform's own, reached through the
 * ROM kit's ActionBar.
 */
public class TwsActivity extends Activity {
    private ActionBar twsActionBar;

    public ActionBar getTwsActionBar() {
        if (twsActionBar == null) {
            twsActionBar = new ActionBar(this);
        }
        return twsActionBar;
    }
}
