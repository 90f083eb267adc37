/*
 * Train carries a train's schedule, route, running days, class codes, catering, delays and
 * ratings, mostly as public string fields. It can travel both as Serializable and as Parcelable.
 * Parcel support rests on writeToParcel and readFromParcel visiting the same fields in the same
 * order and with the same types. CancledTrain and SpecialTrain call these first and then append
 * their own fields, so any change to the order here also shifts theirs. hashCode depends only on
 * trainNo and startdate.
 */
package in.telvevik.POJOS;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Train implements Parcelable,Serializable {

    public String trainNo;
    public String trainName;
    public String trId;
    public String travelTime;
    public String arrival;
    public String departure;
    public String status;
    public String namePretty;
    public String fromCode;
    public String tType;
    public String toCode;
    public String lastUpdated;
    public String mon;
    public String tue;
    public String wed;
    public String thu;
    public String fri;
    public String sat;
    public String sun;
    public String cls_1a;
    public String cls_2a;
    public String cls_2s;
    public String cls_3a;
    public String cls_3e;
    public String cls_cc;
    public String cls_fc;
    public String cls_sl;
    public String avparam;
    public String pantry;
    public String catering;
    public String ecatering;
    public String speed;
    public int stops;
    /**
     * arr and dep are private and travel in the parcel as single bytes, 1 for true and 0 for
     * false.
     */
    private boolean arr;
    private boolean dep;
    public String fromdate;
    public String todate;
    public String pfNo;
    public String delayarr;
    public String delaydep;
    public String startdate;
    public String zone;
    public String racks;
    public String nameHindi;
    public String actArr;
    public String actdep;
    /**
     * ratings is parcelled through writeSerializable, so Ratings has to remain Serializable.
     */
    public Ratings ratings;

    public Train() {
    }

    /**
     * Rebuilds a Train from a parcel by delegating to readFromParcel; subclasses reach this
     * through super(in) before reading their own fields.
     */
    public Train(Parcel in) {
        readFromParcel(in);
    }

    /**
     * CREATOR lets Android build Train instances and arrays from parcels; each subclass declares
     * its own CREATOR so that unparcelling yields the subclass type.
     */
    public static final Creator<Train> CREATOR = new Creator<Train>() {
        @Override
        public Train createFromParcel(Parcel in) {
            return new Train(in);
        }

        @Override
        public Train[] newArray(int size) {
            return new Train[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    /**
     * Reads fields in exactly writeToParcel's order; a Parcel holds no field names, so one read
     * out of place shifts every later value into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        this.trainNo=in.readString();
        this.trainName=in.readString();
        this.travelTime=in.readString();
        this.trId=in.readString();
        this.pantry=in.readString();
        this.arrival=in.readString();
        this.departure=in.readString();
        this.lastUpdated=in.readString();
        this.namePretty=in.readString();
        this.status=in.readString();
        this.fromCode=in.readString();
        this.tType=in.readString();
        this.toCode=in.readString();
        this.mon=in.readString();
        this.tue=in.readString();
        this.wed=in.readString();
        this.thu=in.readString();
        this.fri=in.readString();
        this.sat=in.readString();
        this.sun=in.readString();
        this.cls_1a=in.readString();
        this.cls_2a=in.readString();
        this.cls_2s=in.readString();
        this.cls_3a=in.readString();
        this.cls_3e=in.readString();
        this.cls_cc=in.readString();
        this.cls_fc=in.readString();
        this.cls_sl=in.readString();
        this.avparam=in.readString();
        this.catering=in.readString();
        this.ecatering=in.readString();
        this.speed=in.readString();
        // Each flag is one byte, and any nonzero value means true, matching the 1 or 0 that
        // writeToParcel writes.
        this.arr=in.readByte()!=0;
        this.dep=in.readByte()!=0;
        this.fromdate=in.readString();
        this.todate=in.readString();
        this.pfNo=in.readString();
        this.delayarr=in.readString();
        this.delaydep=in.readString();
        this.actArr=in.readString();
        this.actdep=in.readString();
        // stops is the only int in the stream and must be read with readInt at the same point
        // where writeInt put it.
        this.stops=in.readInt();
        // readSerializable gives back null when null was written, so ratings can be null after
        // unparcelling.
        this.ratings=(Ratings)in.readSerializable();
        this.nameHindi=in.readString();
        this.racks=in.readString();
        this.zone=in.readString();
    }

    @Override
    public int hashCode() {
        // Combines the two fields with the usual 31 multiplier and counts null as 0; for example,
        // a null trainNo with a null startdate hashes to 0.
        int result = trainNo != null ? trainNo.hashCode() : 0;
        result = 31 * result + (startdate != null ? startdate.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format shared with readFromParcel and with the subclasses
        // that append after it.
        dest.writeString(this.trainNo);
        dest.writeString(this.trainName);
        dest.writeString(this.travelTime);
        dest.writeString(this.trId);
        dest.writeString(this.pantry);
        dest.writeString(this.arrival);
        dest.writeString(this.departure);
        dest.writeString(this.lastUpdated);
        dest.writeString(this.namePretty);
        dest.writeString(this.status);
        dest.writeString(this.fromCode);
        dest.writeString(this.tType);
        dest.writeString(this.toCode);
        dest.writeString(this.mon);
        dest.writeString(this.tue);
        dest.writeString(this.wed);
        dest.writeString(this.thu );
        dest.writeString(this.fri);
        dest.writeString(this.sat );
        dest.writeString(this.sun);
        dest.writeString(this.cls_1a);
        dest.writeString(this.cls_2a);
        dest.writeString(this.cls_2s);
        dest.writeString(this.cls_3a);
        dest.writeString(this.cls_3e);
        dest.writeString(this.cls_cc);
        dest.writeString(this.cls_fc);
        dest.writeString(this.cls_sl);
        dest.writeString(this.avparam);
        dest.writeString(this.catering);
        dest.writeString(this.ecatering);
        dest.writeString(this.speed);
        // Booleans are written as a byte, 1 or 0, since readFromParcel reads them back with
        // readByte.
        dest.writeByte((byte)(this.arr ? 1 : 0));
        dest.writeByte((byte)(this.dep ? 1 : 0));
        dest.writeString(this.fromdate);
        dest.writeString(this.todate);
        dest.writeString(this.pfNo);
        dest.writeString(this.delayarr);
        dest.writeString(this.delaydep);
        dest.writeString(this.actArr);
        dest.writeString(this.actdep);
        dest.writeInt(this.stops);
        // Serializes the Ratings object into the parcel, and a null ratings is written as null.
        dest.writeSerializable(this.ratings);
        dest.writeString(this.nameHindi);
        dest.writeString(this.racks);
        dest.writeString(this.zone);
    }

}
