/*
 * Serializable holder pairing a category id with its name.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class FCategory implements Serializable {
    public String cid;
    public String cname;
}
