/*
 * Pairs a grid label with an int naming its drawable.
 */
package in.telvevik.POJOS;

public class HomeGridItem {
    public String sName;
    public int sDrawable;
}
