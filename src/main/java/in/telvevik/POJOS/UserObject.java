package in.telvevik.POJOS;

/**
 * A user's profile as the forum server keeps it.
 */
public class UserObject {

    public String uid;
    public String udob;
    public String ugender;
    public String uhomestn;
    public String ulastname;
    public String ufirstname;
    public String uscreenname;
    public String utype;
    public String uemail;
    public String umobile;
    public String ulocation;
    public String upass;
}
