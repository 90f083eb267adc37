/*
 * Serializable record tying a station string to latitude and longitude doubles.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class LatLngs implements Serializable {

    public double lat;
    public double lng;
    public String stn;

    /**
     * The station comes first in the argument order, then latitude and longitude.
     */
    public LatLngs(String stn,double lat, double lng){
        this.lat=lat;
        this.stn=stn;
        this.lng=lng;
    }
}
