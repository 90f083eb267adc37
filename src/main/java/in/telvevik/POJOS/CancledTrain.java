/*
 * A Train that also carries from and to station fields and orders by startdate. It uses Train's
 * parcel layout and appends fromStn then toStn, so base fields are always read and written first.
 */
package in.telvevik.POJOS;

import android.os.Parcel;

public class CancledTrain extends Train implements Comparable<CancledTrain> {

    public String fromStn;
    public String toStn;

    @Override
    public int compareTo(CancledTrain another) {
        return  this.startdate.compareTo(another.startdate);
    }

    public static final Creator<CancledTrain> CREATOR = new Creator<CancledTrain>() {
        @Override
        public CancledTrain createFromParcel(Parcel in) {
            return new CancledTrain(in);
        }

        @Override
        public CancledTrain[] newArray(int size) {
            return new CancledTrain[size];
        }
    };

    /**
     * Reads the base Train fields through super first, then the two stations in the order
     * writeToParcel writes them.
     */
    protected CancledTrain(Parcel in) {
        super(in);
        this.fromStn=in.readString();
        this.toStn=in.readString();
    }

    public CancledTrain() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that the reading constructor finds them where Train(Parcel)
        // expects.
        super.writeToParcel(dest, flags);
        dest.writeString(this.fromStn);
        dest.writeString(this.toStn);
    }
}
