package unnamed;

import org.json.JSONObject;

/**
 * Receives the fare list from TrainClient.fareEnquiry.
 */
public interface FareCallback {

  void fareListCallback(JSONObject data);

  void sockTimeOut();
}
