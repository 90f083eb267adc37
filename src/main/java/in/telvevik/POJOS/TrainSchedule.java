/*
 * Holds one stop as text fields filled through its setters; times, distance and day number stay
 * strings, so a caller must convert them before comparing or adding. It is Serializable, so a
 * whole schedule can travel in an Intent or Bundle.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

/**
 * One stop of a train's schedule, as the route reply gives it.
 */
public class TrainSchedule implements Serializable {

    private String arrival;
    private String dayno;
    private String departure;
    private String distance;
    private String stname;
    private String sno;
    private String routeno;
    private String haltmins;
    private String stcode;

    /**
     * Only arrival, departure, distance, station name and station code have getters; the day
     * number, serial, route number and halt minutes are set-only here.
     */
    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public void setDayno(String dayno) {
        this.dayno = dayno;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStname() {
        return stname;
    }

    public void setStname(String stname) {
        this.stname = stname;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public void setRouteno(String routeno) {
        this.routeno = routeno;
    }

    public void setHaltmins(String haltmins) {
        this.haltmins = haltmins;
    }

    public String getStcode() {
        return stcode;
    }

    public void setStcode(String stcode) {
        this.stcode = stcode;
    }
}
