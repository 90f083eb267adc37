package unnamed;

import in.telvevik.POJOS.TrainAv;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;

import java.util.ArrayList;

/**
 * Receives seat availability: one check with its train header, or a calendar of days.
 */
public interface TrainAvCallback {

  void trainAvCheckCallback(TrainVoMapper.TrainAvCheck trainAvCheck);

  void trainError(String message);

  void trainAVCal(ArrayList<TrainAv> trainAvs);

  void sockTimeOut();
}
