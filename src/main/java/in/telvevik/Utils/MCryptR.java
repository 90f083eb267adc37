package in.telvevik.Utils;

/**
 * The cipher of the running-status envelope ("maindata" requests, "returndata" replies): the same
 * scheme as {@link MCrypt} under its own key and IV.
 */
public class MCryptR extends MCrypt {
    public static String iv = "rsvIvK3p8Qz5NbT1";
    private static final String SECRET_KEY = "TvKstatusKey26Zr";

    public MCryptR() {
        super(iv, SECRET_KEY);
    }
}
