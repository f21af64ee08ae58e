/*
 * Gives an Executor with no thread or queue of its own: tasks run inline.
 */
package common;

import java.util.concurrent.Executor;

public final class DirectExecutors {
    private DirectExecutors() {
    }

    /**
     * Runs each task at once on the calling thread.
     */
    public static Executor direct() {
        return Runnable::run;
    }
}
