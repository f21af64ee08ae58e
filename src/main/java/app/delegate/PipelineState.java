package app.delegate;

/**
 * A Pipeline's state. It is only passed through.
 */
public interface PipelineState {
}
