/*
 * Holds one status reply as strings and flags set one by one, plus an ordered station list that
 * grows through addStations and an optional list of map points. The station list is created with
 * the object, so stations can be added at once. getS hands out that same list, so anything a
 * caller adds or removes changes this object. It is Serializable, so the whole status, stations
 * included, can go into an Intent or Bundle, which needs Stations and LatLngs to be serializable
 * as well.
 */
package in.telvevik.POJOS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Live running status of one run of a train, as TrainStatusParser builds it. lastUpdated is in
 * epoch seconds. The station list may hold nulls, which stand for ad rows.
 */
public class Train_Info implements Serializable {

    private String status_code;
    private String train_number;
    private String train_name;
    private String fromname;
    private String toname;
    private String currentStn;
    private String currStnCode;
    private String startdate;
    private String lastUpdated;
    private String cancelledFrom;
    private String cancelledTO;
    /**
     * cancelled starts false and reshuduleBy starts at 0 until their setters run.
     */
    private boolean cancelled;
    private int reshuduleBy;
    private ArrayList<Stations> s = new ArrayList<>();
    /**
     * Public and not initialised, so it is null until a caller assigns a list.
     */
    public ArrayList<LatLngs> latLngArrayList;

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getTrain_number() {
        return train_number;
    }

    public void setTrain_number(String train_number) {
        this.train_number = train_number;
    }

    public String getTrain_name() {
        return train_name;
    }

    public void setTrain_name(String train_name) {
        this.train_name = train_name;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getCurrentStn() {
        return currentStn;
    }

    public void setCurrentStn(String currentStn) {
        this.currentStn = currentStn;
    }

    public String getCurrStnCode() {
        return currStnCode;
    }

    public void setCurrStnCode(String currStnCode) {
        this.currStnCode = currStnCode;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getCancelledFrom() {
        return cancelledFrom;
    }

    public void setCancelledFrom(String cancelledFrom) {
        this.cancelledFrom = cancelledFrom;
    }

    public String getCancelledTO() {
        return cancelledTO;
    }

    public void setCancelledTO(String cancelledTO) {
        this.cancelledTO = cancelledTO;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int getReshuduleBy() {
        return reshuduleBy;
    }

    public void setReshuduleBy(int reshuduleBy) {
        this.reshuduleBy = reshuduleBy;
    }

    /**
     * Appends in call order, so the list keeps the order in which stations are added.
     */
    public void addStations(Stations stations) {
        s.add(stations);
    }

    public List<Stations> getS() {
        return s;
    }
}
