/*
 * Wraps another Pipeline and forwards every call to it, with mKind choosing between two
 * behaviours. Lifecycle, listener, state, count and createItem calls always go to mInner whatever
 * the kind. In kind 0, the build, with* and unwrap calls go through mExtra instead. In kind 1,
 * mExtra holds a Processor and createCapture builds its own chained result around an item from
 * mInner. The two public constructors first run the byte constructor to set mInner, then assign
 * mKind and mExtra.
 */
package app.delegate;

import async.PendingResult;

import common.Checks;
import common.DirectExecutors;

import functions.IndexedFunction;

import listener.PipelineListener;

import processing.Processor;

import request.BuildRequest;

import results.ChainedResult;
import results.CombinedResult;
import results.ResultStep;
import results.Results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForwardingPipeline implements Pipeline {
    // 0: mExtra is the forwarded Pipeline; 1: mExtra is a Processor and captures are chained
    public int mKind;
    /**
     * Holds the forwarded Pipeline in kind 0 or the Processor in kind 1, so each use casts it
     * according to mKind.
     */
    public Object mExtra;
    /**
     * Set once by the byte constructor and used as the fallback target for every call.
     */
    public final Pipeline mInner;

    /**
     * Kind 1 is set here, so build, with* and unwrap fall through to mInner while createCapture
     * takes the chained path.
     */
    public ForwardingPipeline(Pipeline pipeline, Processor processor) {
        this(pipeline, (byte) 0);
        this.mKind = 1;
        this.mExtra = processor;
    }

    /**
     * mExtra is the same object as mInner here, so in kind 0 both routes reach the same pipeline.
     */
    public ForwardingPipeline(Pipeline pipeline) {
        this(pipeline, (byte) 0);
        this.mKind = 0;
        this.mExtra = pipeline;
    }

    /**
     * The byte argument only gives this constructor a distinct signature; mKind stays at its
     * default 0 and mExtra stays null until the calling constructor assigns them.
     */
    public ForwardingPipeline(Pipeline pipeline, byte unused) {
        this.mInner = pipeline;
    }

    /**
     * This method and the lifecycle methods after it are final and ignore mKind, always reaching
     * mInner.
     */
    @Override
    public final void attach(PipelineAttachment attachment) {
        this.mInner.attach(attachment);
    }

    @Override
    public final void start() {
        this.mInner.start();
    }

    @Override
    public final void flush() {
        this.mInner.flush();
    }

    @Override
    public final void reset() {
        this.mInner.reset();
    }

    @Override
    public final void close() {
        this.mInner.close();
    }

    @Override
    public PendingResult buildDefault() {
        // Any kind other than 0, including 1, takes the default branch to mInner.
        switch (mKind) {
            case 0:
                return ((Pipeline) mExtra).buildDefault();
            default:
                return this.mInner.buildDefault();
        }
    }

    @Override
    public PendingResult build(BuildRequest request) {
        switch (mKind) {
            case 0:
                return ((Pipeline) mExtra).build(request);
            default:
                return this.mInner.build(request);
        }
    }

    /**
     * Always served by mInner, and the kind 1 createCapture path builds its chain on this result.
     */
    @Override
    public final PendingResult createItem(int i) {
        return this.mInner.createItem(i);
    }

    @Override
    public PendingResult createCapture(ArrayList configs, int i, int j) {
        switch (mKind) {
            case 1: {
                // Exactly one config must be given; a list of zero or two configs fails this check
                // before any item is created.
                Checks.checkArgument("Only support one capture config.", configs.size() == 1);
                // The item comes from mInner for index i, and j is not used in this branch.
                PendingResult item = this.mInner.createItem(i);
                // The stages run in order: the item, wrapped in a ChainedResult unless it already
                // is one, then ResultStep(item, 1), then IndexedFunction(5, this, configs), then
                // ResultStep(item, 2), each on the executor from DirectExecutors.direct().
                List chained = Collections.singletonList(Results.transform(Results.transform(Results.transform(
                        item instanceof ChainedResult ? (ChainedResult) item : new ChainedResult(item),
                        new ResultStep(item, 1), DirectExecutors.direct()),
                        new IndexedFunction(5, this, configs), DirectExecutors.direct()),
                        new ResultStep(item, 2), DirectExecutors.direct()));
                // The one-element list is copied into an ArrayList before it goes to
                // CombinedResult, so the result holds exactly one future.
                return new CombinedResult(new ArrayList<>(chained), true, DirectExecutors.direct());
            }
            // Kind 0 hands the whole call, including j and any number of configs, to mInner.
            default:
                return this.mInner.createCapture(configs, i, j);
        }
    }

    @Override
    public PendingResult withEnabled(boolean enabled) {
        switch (mKind) {
            case 0:
                return ((Pipeline) mExtra).withEnabled(enabled);
            default:
                return this.mInner.withEnabled(enabled);
        }
    }

    @Override
    public PendingResult withScale(float scale) {
        switch (mKind) {
            case 0:
                return ((Pipeline) mExtra).withScale(scale);
            default:
                return this.mInner.withScale(scale);
        }
    }

    @Override
    public PendingResult withAlpha(float alpha) {
        switch (mKind) {
            case 0:
                return ((Pipeline) mExtra).withAlpha(alpha);
            default:
                return this.mInner.withAlpha(alpha);
        }
    }

    @Override
    public PendingResult withIndex(int i) {
        switch (mKind) {
            case 0:
                return ((Pipeline) mExtra).withIndex(i);
            default:
                return this.mInner.withIndex(i);
        }
    }

    @Override
    public final void setListener(PipelineListener listener) {
        this.mInner.setListener(listener);
    }

    @Override
    public final PipelineState getState() {
        return this.mInner.getState();
    }

    @Override
    public final void setState(PipelineState state) {
        this.mInner.setState(state);
    }

    @Override
    public final void setCount(int i) {
        this.mInner.setCount(i);
    }

    /**
     * Kind 0 returns mExtra itself as a single layer, while other kinds ask mInner to unwrap
     * further.
     */
    @Override
    public Pipeline unwrap() {
        switch (mKind) {
            case 0:
                return (Pipeline) mExtra;
            default:
                return this.mInner.unwrap();
        }
    }
}
