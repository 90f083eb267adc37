package unnamed;

import in.telvevik.POJOS.NewsFOrum;

import java.util.ArrayList;

/**
 * Receives the comments of a post from TrainClient.getComments.
 */
public interface CommentsCallback {

  void comments(ArrayList<NewsFOrum> comments);

  void noComment();
}
