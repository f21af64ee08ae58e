/*
 * Returns a PendingResult, so callers chain on it instead of blocking.
 */
package processing;

import async.PendingResult;

import java.util.List;

/**
 * Processes a captured item with the capture configs.
 */
public interface Processor {
    PendingResult process(Object item, List configs);
}
