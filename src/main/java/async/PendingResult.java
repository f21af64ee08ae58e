package async;

import java.util.concurrent.CompletableFuture;

/**
 * A result that completes later with a value or a failure.
 */
public class PendingResult extends CompletableFuture<Object> {
}
