/*
 * Pairs a train number with its display name for the recent list. Both start empty rather than
 * null, so getters return "" until set.
 */
package in.telvevik.POJOS;

public class Recent {

    private String train="";
    private String trname="";
    private String data="";

    public String getTrain() {
        return train;
    }

    public String getTrname() {
        return trname;
    }

    public void setTrain(String train) {
        this.train = train;
    }

    public void setTrname(String trname) {
        this.trname = trname;
    }
}
