/*
 * Serializable public-field holder for one board, with counts kept as strings.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class FBoard implements Serializable {
    public String bid;
    public String bname;
    public String bdesc;
    public String notopics;
    public String noposts;
}
