/*
 * Checks ForwardingPipeline with a mocked Pipeline and Processor. Without a processor, every call,
 * including createCapture, goes straight to the inner pipeline. With one, createCapture makes the
 * item, runs it through the processor and completes with a list of the item's value. The stubbed
 * results are already complete, so each chain finishes on the calling thread and getNow can read
 * it.
 */
package app.delegate;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import async.PendingResult;

import processing.Processor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;

import org.junit.Test;

public class ForwardingPipelineTest {
    private final Pipeline inner = mock(Pipeline.class);
    private final Processor processor = mock(Processor.class);
    /**
     * createCapture takes an ArrayList, so the single config is copied out of the immutable
     * List.of.
     */
    private final ArrayList<Object> configs = new ArrayList<>(List.of("config"));

    private static PendingResult result(Object value, Throwable error) {
        PendingResult result = new PendingResult();
        if (error == null) {
            result.complete(value);
        } else {
            result.completeExceptionally(error);
        }
        return result;
    }

    @Test
    public void forwardsEveryCallToThePipeline() {
        PendingResult built = result("built", null);
        when(inner.build(null)).thenReturn(built);
        ForwardingPipeline forwarding = new ForwardingPipeline(inner);

        assertSame(built, forwarding.build(null));
        forwarding.start();
        forwarding.createCapture(configs, 1, 2);
        verify(inner).start();
        verify(inner).createCapture(configs, 1, 2);
        assertSame(inner, forwarding.unwrap());
        // Without a processor, unwrap returns inner itself instead of asking inner.
        verify(inner, never()).unwrap();
    }

    @Test
    public void captureIsChainedThroughTheProcessor() {
        when(inner.createItem(3)).thenReturn(result("frame", null));
        when(processor.process("frame", configs)).thenReturn(result("processed", null));
        ForwardingPipeline forwarding = new ForwardingPipeline(inner, processor);

        // getNow(null) would give null if the chain were still running; the list holds the item
        // "frame", not the processor's "processed".
        assertEquals(List.of("frame"), forwarding.createCapture(configs, 3, 0).getNow(null));
        verify(processor).process("frame", configs);
        forwarding.unwrap();
        // With a processor, unwrap is handed on to inner.
        verify(inner).unwrap();
    }

    @Test
    public void failedItemOrProcessorFailsTheCapture() {
        ForwardingPipeline forwarding = new ForwardingPipeline(inner, processor);
        when(inner.createItem(1)).thenReturn(result(null, new IllegalStateException("no item")));
        // getNow on a failed result throws CompletionException, which wraps the item's own
        // exception.
        CompletionException error = assertThrows(CompletionException.class,
                () -> forwarding.createCapture(configs, 1, 0).getNow(null));
        assertEquals("no item", error.getCause().getMessage());
        // A failed item stops the chain before the processor.
        verify(processor, never()).process(any(), anyList());

        when(inner.createItem(2)).thenReturn(result("frame", null));
        when(processor.process("frame", configs)).thenReturn(result(null, new IllegalStateException()));
        // A processor failure fails the capture even though the item succeeded.
        assertTrue(forwarding.createCapture(configs, 2, 0).isCompletedExceptionally());
    }

    @Test
    public void captureNeedsExactlyOneConfig() {
        ForwardingPipeline forwarding = new ForwardingPipeline(inner, processor);
        // An empty list and a two-entry list are both rejected with the same message.
        for (List<?> wrong : List.of(List.of(), List.of("a", "b"))) {
            IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                    () -> forwarding.createCapture(new ArrayList<>(wrong), 1, 0));
            assertEquals("Only support one capture config.", error.getMessage());
        }
        // The check runs before any item is made.
        verify(inner, never()).createItem(anyInt());
    }
}
