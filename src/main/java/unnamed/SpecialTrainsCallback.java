package unnamed;

import org.json.JSONObject;

/**
 * Receives the reply of TrainClient.specialTrains.
 */
public interface SpecialTrainsCallback {

  void data(JSONObject data);
}
