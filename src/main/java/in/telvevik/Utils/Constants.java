package in.telvevik.Utils;

/**
 * Keys of the data map of a push message.
 */
public class Constants {

    /**
     * "true" when a link message is to be posted as a notification rather than opened at once.
     */
    public static final String NOTIFY = "notify";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String LINK = "link";
}
