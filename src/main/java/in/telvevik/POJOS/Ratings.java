/*
 * Serializable set of integer scores for six categories, with votecnt alongside.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class Ratings implements Serializable {
    public int clean;
    public int ticket;
    public int food;
    public int overall;
    public int punctual;
    public int safety;
    public int votecnt;
}
