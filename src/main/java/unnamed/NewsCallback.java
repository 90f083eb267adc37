package unnamed;

import in.telvevik.POJOS.NewsFOrum;

import java.util.ArrayList;

/**
 * Receives a page of news, forum topics, blog posts or user posts.
 */
public interface NewsCallback {

  void newsArr(ArrayList<NewsFOrum> news);

  void noNewsAv();
}
