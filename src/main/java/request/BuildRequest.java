package request;

/**
 * What a Pipeline builds. It is only passed through.
 */
public interface BuildRequest {
}
