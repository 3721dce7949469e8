/*
 * Keeps a handler and its pending answer runnable, and cancel removes that runnable from the
 * handler.
 */
package qrom.component.wup.apiv2;

import android.os.Handler;

/**
 * Stand-in for the host's cloud request handle: the answer of a request waits on a handler until it
 * is delivered, and cancel drops it.
 */
public class WupHandle {
    private final Handler handler;
    private final Runnable answer;

    public WupHandle(Handler handler, Runnable answer) {
        this.handler = handler;
        this.answer = answer;
    }

    public void cancel() {
        handler.removeCallbacks(answer);
    }
}
