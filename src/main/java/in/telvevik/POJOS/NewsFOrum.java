package in.telvevik.POJOS;

import java.io.Serializable;

/**
 * Serializable holder; imgurls is null until assigned, not empty.
 */
public class NewsFOrum implements Serializable {
    public String msgId;
    public String stitle;
    public String surl;
    public String sdate;
    public String sdecription;
    public String[] imgurls;
    public String userName;
    public String boardName;
    public String userid;
    public String topboard;
    public String topicid;

    /** One post or news item is one topic id, however many copies of it were read. */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof NewsFOrum && topicid != null && topicid.equals(((NewsFOrum) o).topicid);
    }

    @Override
    public int hashCode() {
        return topicid == null ? 0 : topicid.hashCode();
    }
}
