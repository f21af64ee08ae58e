/*
 * Declares what a pipeline offers: lifecycle calls with no result, build, item, capture and
 * with-setting calls that answer later through a PendingResult, and plain setters for listener,
 * state and count. unwrap reaches the pipeline beneath a wrapper, and the ForwardingPipeline tests
 * hand every call to a mocked one.
 */
package app.delegate;

import async.PendingResult;

import listener.PipelineListener;

import request.BuildRequest;

import java.util.ArrayList;

/**
 * A pipeline that ForwardingPipeline wraps. Its callers hand in the implementations.
 */
public interface Pipeline {
    void attach(PipelineAttachment attachment);

    void start();

    void flush();

    void reset();

    void close();

    PendingResult buildDefault();

    PendingResult build(BuildRequest request);

    PendingResult createItem(int i);

    PendingResult createCapture(ArrayList configs, int i, int j);

    PendingResult withEnabled(boolean enabled);

    PendingResult withScale(float scale);

    PendingResult withAlpha(float alpha);

    PendingResult withIndex(int i);

    void setListener(PipelineListener listener);

    PipelineState getState();

    void setState(PipelineState state);

    void setCount(int i);

    Pipeline unwrap();
}
