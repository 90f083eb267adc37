package unnamed;

import java.util.ArrayList;

/**
 * Receives the signed-in user's search history from TrainClient.getHIstory.
 */
public interface HistoryCallback {

  void objects(ArrayList<Object> objects);
}
