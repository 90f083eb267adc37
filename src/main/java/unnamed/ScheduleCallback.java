package unnamed;

import in.telvevik.WebUtil.Mapper.TrainVoMapper;

/**
 * Receives a train's schedule from TrainClient.trainSchedule.
 */
public interface ScheduleCallback {

  void schedule(TrainVoMapper.TrainSchWrap trainSchWrap);

  void sockTimeOut();
}
