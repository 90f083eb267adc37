package unnamed;

/**
 * Called by ForumClient.uploadTimelineMedia when one file has been uploaded and deleted. The
 * timeline screen takes only uploadIMgs from here, so complete does nothing unless overridden.
 */
public interface UploadCallback extends UploadToServerCallback {

  default void complete() {
  }
}
