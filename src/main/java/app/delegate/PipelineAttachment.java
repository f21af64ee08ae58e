package app.delegate;

/**
 * What a Pipeline is attached to. It is only passed through.
 */
public interface PipelineAttachment {
}
