/*
 * Holds a static argument check; the message comes first and the condition second.
 */
package common;

public final class Checks {
    private Checks() {
    }

    /**
     * Throws IllegalArgumentException with message when condition is false.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
