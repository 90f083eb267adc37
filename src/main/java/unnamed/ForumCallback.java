package unnamed;

import in.telvevik.POJOS.FBoard;
import in.telvevik.POJOS.FCategory;

import java.util.ArrayList;

/**
 * Receives forum categories and the boards of a category from ForumClient.
 */
public interface ForumCallback {

  void forumCate(ArrayList<FCategory> categories);

  void forumBoards(ArrayList<FBoard> boards);

  void stopRefresh();
}
