/*
 * A Train extended with route and validity strings, which are written to a parcel after Train's
 * own fields. The parcel order is fromStn, toStn, stnCodesCSV, validFrom, validTo, runsFromStn,
 * and the Parcel constructor reads in that same order. A new field must go into both methods at
 * the same position, or every later value shifts.
 */
package in.telvevik.POJOS;

import android.os.Parcel;

public class SpecialTrain extends Train {

    public String fromStn;
    public String toStn;
    public String runsFromStn;
    public String stnCodesCSV;
    public String validFrom;
    public String validTo;

    public static final Creator<SpecialTrain> CREATOR = new Creator<SpecialTrain>() {
        @Override
        public SpecialTrain createFromParcel(Parcel in) {
            return new SpecialTrain(in);
        }

        @Override
        public SpecialTrain[] newArray(int size) {
            return new SpecialTrain[size];
        }
    };

    /**
     * super(in) consumes all base Train fields first, leaving the stream at fromStn.
     */
    protected SpecialTrain(Parcel in) {
        super(in);
        fromStn=in.readString();
        toStn=in.readString();
        this.stnCodesCSV=in.readString();
        this.validFrom=in.readString();
        this.validTo=in.readString();
        this.runsFromStn=in.readString();
    }

    public SpecialTrain() {
    }





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, matching the super(in) call in the reading constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(fromStn);
        dest.writeString(toStn);
        dest.writeString(this.stnCodesCSV);
        dest.writeString(this.validFrom);
        dest.writeString(this.validTo);
        dest.writeString(this.runsFromStn);
    }

}
