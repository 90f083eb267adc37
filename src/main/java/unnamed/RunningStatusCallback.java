package unnamed;

import org.json.JSONObject;

/**
 * Receives the reply of TrainClient.runningStatus: the data, no run on that date, or a time-out.
 */
public interface RunningStatusCallback {

  void Trdata(JSONObject data);

  void noRun();

  void timeOut();
}
