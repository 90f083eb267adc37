package unnamed;

import in.telvevik.POJOS.Train;

import java.util.ArrayList;

/**
 * Receives the trains found between two stations by TrainClient.trainEnquiry.
 */
public interface TrainCallback {

  void trainListCallback(ArrayList<Train> trains);

  void noTrainsAvail();

  void sockTimeOut();
}
