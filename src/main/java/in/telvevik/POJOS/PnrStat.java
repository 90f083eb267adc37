/*
 * Holds two status strings, cstatus and pstatus, each with a getter and setter.
 */
package in.telvevik.POJOS;

public class PnrStat {
    private String cstatus;
    private String pstatus;

    public String getCstatus() {
        return cstatus;
    }

    public String getPstatus()
    {
        return pstatus;
    }

    public void setCstatus(String cstatus) {
        this.cstatus = cstatus;
    }

    public void setPstatus(String pstatus) {
        this.pstatus = pstatus;
    }
}
