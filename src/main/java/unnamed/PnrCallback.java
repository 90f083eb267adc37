package unnamed;

import org.json.JSONObject;

/**
 * Receives the reply of TrainClient.pnrStatus: the PNR status, the server's failure text, or a
 * time-out.
 */
public interface PnrCallback {

  void PnrSuccess(JSONObject data);

  void PnrFail(String message);

  void scokTimeout();
}
