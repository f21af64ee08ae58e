/*
 * Closes a resource from a finally block without letting a close failure hide the error already in
 * flight.
 */
package common;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    private Closeables() {
    }

    /**
     * Closes closeable, if any. A failure to close is added as suppressed to cause, or thrown when
     * there is no cause.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            // With a pending cause the close failure is attached to it and swallowed, so the
            // caller goes on to throw the cause; with none, the failure itself propagates.
            if (cause == null) {
                throw e;
            }
            cause.addSuppressed(e);
        }
    }
}
