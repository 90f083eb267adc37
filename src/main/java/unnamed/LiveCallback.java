package unnamed;

import org.json.JSONObject;

/**
 * Receives the reply of TrainClient.liveStation and TrainClient.cancelled.
 */
public interface LiveCallback {

  void data(JSONObject data);
}
