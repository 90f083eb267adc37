package in.telvevik.POJOS;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Seat availability on one date ("dd-MMM") for up to two classes. status1 and status2 hold an
 * AvCls1 name such as AV, WL or NOTAV; c1s and c2s the text the server gave.
 */
public class TrainAv implements Serializable {

    public String date;
    public String class1;
    public String class2;
    public String c1s;
    public String c2s;
    public String status1;
    public String status2;
    public ArrayList<TrClass> trClasses;
}
