/*
 * Mirrors any CompletionStage into a PendingResult, so chained stages keep that type.
 */
package results;

import async.PendingResult;

import java.util.concurrent.CompletionStage;

/**
 * A PendingResult that completes as its source does.
 */
public class ChainedResult extends PendingResult {
    public ChainedResult(CompletionStage<?> source) {
        // The callback runs on whichever thread completes source, or at once if source is already
        // done.
        source.whenComplete((value, error) -> {
            if (error != null) {
                completeExceptionally(error);
            } else {
                complete(value);
            }
        });
    }
}
