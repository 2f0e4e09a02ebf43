/*
 * Rescans the call log whenever its content changes, handing each rescan to TaskExecutor as a
 * Runnable instead of calling scanCallLog inside the change callback.
 */
package app.call;

import android.database.ContentObserver;
import android.net.Uri;

import app.support.TaskExecutor;

public final class CallLogObserver extends ContentObserver {

    private final CallInterceptor interceptor;

    public CallLogObserver(CallInterceptor interceptor) {
        super(null);
        this.interceptor = interceptor;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                interceptor.scanCallLog();
            }
        });
    }
}
