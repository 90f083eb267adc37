/*
 * Mutable holder for a PNR, a journey date kept in two separate fields and a response string.
 * Getters exist only for pnr, doj and response.
 */
package in.telvevik.POJOS;

public class Pnr {
    private String pnr;
    private String dateOfJourney;
    private String doj;
    private String response;

    public String getDoj() {
        return doj;
    }

    public String getPnr() {
        return pnr;
    }

    public String getResponse() {
        return response;
    }

    public void setDateOfJourney(String dateOfJourney) {
        this.dateOfJourney = dateOfJourney;
    }

    public void setDoj(String doj) {
        this.doj = doj;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
