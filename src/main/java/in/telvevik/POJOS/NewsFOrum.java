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
}
