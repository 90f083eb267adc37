/*
 * Plain holder filled field by field through its setters; every value is kept as the reply's text,
 * with no parsing or checking. It is Serializable, so a filled instance can be put whole into an
 * Intent extra or Bundle and rebuilt on the other side.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

/**
 * Facts about a train that come with an availability reply: names, type, speed, catering, the
 * classes it has and the days it runs, and the enquiry's stations, quota and classes.
 */
public class TrainInfo implements Serializable {

    /**
     * All fields are strings that start as null, and any the setters never reach stays null, so
     * readers must allow for it.
     */
    private String lastupdated;
    private String namehindi;
    private String traintype;
    private String namepretty;
    private String speed;
    private String pantry;
    private String catering;
    private String ecatering;
    private String racks;
    private String trname;
    private String trno;
    private String zone;
    private String clsav;
    private String daysRun;
    private String toName;
    private String fromName;
    private String quota;
    /**
     * class1 and class2 hold the two classes of the enquiry and are read back through getClass1
     * and getClass2.
     */
    private String class1;
    private String class2;

    public void setLastupdated(String lastupdated) {
        this.lastupdated = lastupdated;
    }

    public void setNamehindi(String namehindi) {
        this.namehindi = namehindi;
    }

    public void setTraintype(String traintype) {
        this.traintype = traintype;
    }

    public void setNamepretty(String namepretty) {
        this.namepretty = namepretty;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setPantry(String pantry) {
        this.pantry = pantry;
    }

    public void setCatering(String catering) {
        this.catering = catering;
    }

    public void setEcatering(String ecatering) {
        this.ecatering = ecatering;
    }

    public void setRacks(String racks) {
        this.racks = racks;
    }

    public void setTrname(String trname) {
        this.trname = trname;
    }

    public void setTrno(String trno) {
        this.trno = trno;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setClsav(String clsav) {
        this.clsav = clsav;
    }

    public void setDaysRun(String daysRun) {
        this.daysRun = daysRun;
    }

    /**
     * Only the enquiry fields, meaning the two station names, the quota and the two classes, have
     * getters; every other field is set-only here.
     */
    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getClass1() {
        return class1;
    }

    public void setClass1(String class1) {
        this.class1 = class1;
    }

    public String getClass2() {
        return class2;
    }

    public void setClass2(String class2) {
        this.class2 = class2;
    }
}
