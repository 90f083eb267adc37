package unnamed;

import java.util.ArrayList;

/**
 * Receives timeline pages from ForumClient.getTimeline, and a refresh request after a post.
 */
public interface TimelineCallback {

  void refresh();

  void userTiml(ArrayList<Object> posts);
}
