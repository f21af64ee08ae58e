/*
 * Serves as a default uncaught-exception handler that logs first and then chains to the handler it
 * replaced.
 */
package support;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught throwable under the activity's name, then hands it to the previous default
 * handler, if there was one.
 */
public final class ActivityExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public ActivityExceptionHandler(Activity activity, Thread.UncaughtExceptionHandler previous) {
        this.activity = activity;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The tag is the activity's simple class name, for example MainActivity, and the activity
        // stays referenced for as long as this handler is installed.
        Log.e(activity.getClass().getSimpleName(), "Uncaught exception in thread " + thread.getName(), throwable);
        // previous is null when no default handler was set before, and then the throwable is only
        // logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
