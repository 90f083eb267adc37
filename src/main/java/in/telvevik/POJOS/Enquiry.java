/*
 * Serializable holder for one enquiry's inputs: station codes and names at both ends, train
 * number, date, class and quota, each with a getter and setter. Instances can be passed between
 * components as a Serializable extra.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class Enquiry implements Serializable {

    /**
     * fcode and tcode are package-private, so classes in this package can also set them directly
     * without the setters.
     */
    String fcode,tcode;
    /**
     * quota starts as GN until setQuota replaces it; every other field starts null.
     */
    private String quota="GN";
    private String date_,_class;
    private String from_stn_name,to_stn_name;
    private String tno;

    public String getDate_() {
        return date_;
    }

    public String getFcode() {
        return fcode;
    }

    public String getFrom_stn_name() {
        return from_stn_name;
    }

    public String getQuota() {
        return quota;
    }

    public String getTcode() {
        return tcode;
    }

    public String getTno() {
        return tno;
    }

    public String getTo_stn_name() {
        return to_stn_name;
    }

    public String get_class() {
        return _class;
    }

    public void setDate_(String date_) {
        this.date_ = date_;
    }

    public void setFcode(String fcode) {
        this.fcode = fcode;
    }

    public void setFrom_stn_name(String from_stn_name) {
        this.from_stn_name = from_stn_name;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public void setTno(String tno) {
        this.tno = tno;
    }

    public void setTo_stn_name(String to_stn_name) {
        this.to_stn_name = to_stn_name;
    }

    public void set_class(String _class) {
        this._class = _class;
    }
}
