/*
 * Public-field holder for one attachment and its image URLs.
 */
package in.telvevik.POJOS;

public class Attachment {
    public  String fname;
    public String fsubject;
    public String ftime;
    public String ftopic;
    public String fdownloads;
    public String[] imgUrls;
}
