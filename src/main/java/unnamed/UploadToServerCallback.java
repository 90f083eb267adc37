package unnamed;

/**
 * Called by ForumClient.addNewTimelineFIles once the post is sent, so the picked files can be
 * put in place for upload.
 */
public interface UploadToServerCallback {

  void uploadIMgs();
}
