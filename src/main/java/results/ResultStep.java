/*
 * Gives a Function that hands back the same item result whatever it is applied to.
 */
package results;

import async.PendingResult;

import java.util.function.Function;

/**
 * A step of a capture that depends on its item. Step 1 waits for the item and hands its value on
 * to the processor; step 2 runs once the processor has succeeded and ends the capture with the
 * item's value. Both therefore give the item.
 */
public final class ResultStep implements Function<Object, PendingResult> {
    private final PendingResult item;

    public ResultStep(PendingResult item, int step) {
        this.item = item;
    }

    @Override
    public PendingResult apply(Object value) {
        // The value is ignored, so under thenCompose the chain completes with the item's value;
        // the tests get ["frame"] although the processor answered "processed".
        return item;
    }
}
