/*
 * Gives a Function that, for index 5 only, sends a value through the owner's Processor with the
 * configs held in arg, returning a PendingResult so that it can be chained with Results.transform.
 */
package functions;

import app.delegate.ForwardingPipeline;

import async.PendingResult;

import processing.Processor;

import java.util.List;
import java.util.function.Function;

/**
 * One of the owner's steps, chosen by index. Index 5 has the owning ForwardingPipeline's Processor
 * process the value with the configs in arg.
 */
public final class IndexedFunction implements Function<Object, PendingResult> {
    private final int index;
    private final Object owner;
    private final Object arg;

    public IndexedFunction(int index, Object owner, Object arg) {
        this.index = index;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public PendingResult apply(Object value) {
        // Every other index throws on apply; inside thenComposeAsync that fails the composed
        // result.
        if (index != 5) {
            throw new UnsupportedOperationException("No function at index " + index);
        }
        // owner must be a ForwardingPipeline whose mExtra is a Processor, and arg must be a List;
        // anything else fails here with ClassCastException.
        return ((Processor) ((ForwardingPipeline) owner).mExtra).process(value, (List) arg);
    }
}
