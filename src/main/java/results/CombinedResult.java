/*
 * Waits for every given result and completes with their values in input order.
 */
package results;

import async.PendingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Completes with the list of the results' values once all are done. With allMustSucceed a failure
 * of any fails it; otherwise a failed result gives null in the list.
 */
public class CombinedResult extends PendingResult {
    public CombinedResult(List<PendingResult> results, boolean allMustSucceed, Executor executor) {
        // The callback runs on executor after the last result finishes; with an empty list allOf
        // is already done, giving an empty list.
        CompletableFuture.allOf(results.toArray(new CompletableFuture[0])).whenCompleteAsync((done, error) -> {
            // Without allMustSucceed the failure is passed over and its slot becomes null; for
            // example, "a", a failure and "b" give [a, null, b].
            if (error != null && allMustSucceed) {
                completeExceptionally(error);
                return;
            }
            List<Object> values = new ArrayList<>();
            for (PendingResult result : results) {
                // join cannot block here, because every result is already done.
                values.add(result.isCompletedExceptionally() ? null : result.join());
            }
            complete(values);
        }, executor);
    }
}
