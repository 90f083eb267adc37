/*
 * Serializable state of one station on a train's run: code and name, scheduled and actual arrival
 * and departure times as strings, a status, arrival delay, distance, platform number, coordinates
 * and four flags. Most fields are private with getters and setters, while the two coordinates and
 * nameHIndi are public fields.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class Stations implements Serializable {

    private String stnCode;
    /**
     * scharr, schdept and actarr start empty, so their getters return "" rather than null until
     * they are set.
     */
    private String scharr="";
    private String schdept="";
    private String actarr="";
    /**
     * actdept and status have no initializer, but the no-argument constructor sets them to empty,
     * as it does actarr again.
     */
    private String actdept;
    private String status;
    private String stationName;
    /**
     * delayArr and distance are plain ints starting at 0, and the boolean flags below start false.
     */
    private int delayArr;
    private int distance;
    /**
     * The four booleans are independent flags set by callers; nothing in this class ties them to
     * the time strings.
     */
    private boolean stopping_stn;
    private boolean arr;
    private boolean dep;
    private boolean updWaitngArr;
    private boolean updWaitngDep;
    /**
     * Both coordinates start at 0.0 until assigned.
     */
    public double lattitude=0.0;
    public double longitude=0.0;
    private int pfno;
    public String nameHIndi;
    public Stations(){
        this.actarr="";
        this.actdept="";
        this.status="";
    }
    public String getActarr() {
        return actarr;
    }

    public String getActdept() {
        return actdept;
    }

    public int getDelayArr() {
        return delayArr;
    }

    public int getDistance() {
        return distance;
    }

    public String getScharr() {
        return scharr;
    }

    public String getSchdept() {
        return schdept;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStatus() {
        return status;
    }

    public String getStnCode() {
        return stnCode;
    }

    public boolean isArr() {
        return arr;
    }

    public boolean isDep() {
        return dep;
    }

    public boolean isStopping_stn() {
        return stopping_stn;
    }

    public boolean isUpdWaitngArr() {
        return updWaitngArr;
    }

    public boolean isUpdWaitngDep() {
        return updWaitngDep;
    }

    public void setActarr(String actarr) {
        this.actarr = actarr;
    }

    public void setActdept(String actdept) {
        this.actdept = actdept;
    }

    public void setArr(boolean arr) {
        this.arr = arr;
    }

    public void setDelayArr(int delayArr) {
        this.delayArr = delayArr;
    }

    public void setDep(boolean dep) {
        this.dep = dep;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setPfno(int pfno) {
        this.pfno = pfno;
    }

    public void setScharr(String scharr) {
        this.scharr = scharr;
    }

    public void setSchdept(String schdept) {
        this.schdept = schdept;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStnCode(String stnCode) {
        this.stnCode = stnCode;
    }

    public void setStopping_stn(boolean stopping_stn) {
        this.stopping_stn = stopping_stn;
    }

    public void setUpdWaitngArr(boolean updWaitngArr) {
        this.updWaitngArr = updWaitngArr;
    }

    public void setUpdWaitngDep(boolean updWaitngDep) {
        this.updWaitngDep = updWaitngDep;
    }
}
