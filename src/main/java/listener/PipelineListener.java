package listener;

/**
 * Listens to a Pipeline. It is only passed through.
 */
public interface PipelineListener {
}
