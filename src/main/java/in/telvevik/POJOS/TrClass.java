/*
 * Serializable class entry: a name, availability text and its short form, all starting empty.
 */
package in.telvevik.POJOS;

import java.io.Serializable;

public class TrClass implements Serializable {

    public String clsName="";
    public String clsAv="";
    public String clsAvshort="";
}
