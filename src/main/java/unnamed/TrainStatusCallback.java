package unnamed;

import in.telvevik.POJOS.Train_Info;

/**
 * Receives a train's live running status from TrainClient.trainStatus.
 */
public interface TrainStatusCallback {

  void runningStatus(Train_Info info);
}
