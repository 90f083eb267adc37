package unnamed;

import in.telvevik.POJOS.Train_Info;

/**
 * Receives the running status used for the map from TrainClient.getStatusmap.
 */
public interface StatusMapCallback {

  void runningStatusMap(Train_Info info);
}
