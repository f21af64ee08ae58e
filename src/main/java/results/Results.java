/*
 * Composes a further asynchronous step onto a PendingResult without blocking.
 */
package results;

import async.PendingResult;

import java.util.concurrent.Executor;
import java.util.function.Function;

public final class Results {
    private Results() {
    }

    /**
     * Once result succeeds, runs function on its value on executor; the returned result ends as
     * the function's result does. A failure skips the function and fails the returned result.
     */
    public static ChainedResult transform(PendingResult result, Function<Object, PendingResult> function,
                                          Executor executor) {
        // thenComposeAsync flattens the function's PendingResult, so the caller sees its value
        // rather than a nested result; a throw from function fails the chain too.
        return new ChainedResult(result.thenComposeAsync(function, executor));
    }
}
