/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts, news, forum, blog and timeline calls. Seed users and posts come from
 * railserver-data.json; what users register, post and upload is kept in memory and served back,
 * newest first, in pages of the data's page size.
 */
final class Community {

    static final class User {
        String id;
        String email;
        String pass;
        String firstName;
        String lastName;
        String homeStation;
        String mobile;
        String screenName;
        String birthDate = "";
        String gender = "";
        String location = "";
        String type = "member";
        byte[] photo;

        String displayName() {
            return screenName != null && !screenName.isEmpty() ? screenName : (firstName + " " + lastName).trim();
        }
    }

    /** A news item, forum topic, blog post or timeline entry. */
    static final class Post {
        String id;
        int seq;
        String kind;
        String lang = "en";
        String board = "";
        String user = "";
        LocalDateTime time;
        String title = "";
        String text = "";
        String train = "";
        String from = "";
        String to = "";
        String pnr = "";
        int views;
        final List<String> files = new ArrayList<>();
        final List<String> pending = new ArrayList<>();
    }

    static final class Reply {
        String topic;
        String user;
        LocalDateTime time;
        String title;
        String text;
    }

    static final class Attachment {
        String name;
        String post;
        String user;
        LocalDateTime time;
        byte[] content;
        int downloads;
    }

    private final RailServer.Clock clock;
    private final int pageSize;
    private final JSONObject featuredVideo;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> boards = new ArrayList<>();
    private int nextUser = 1;
    private int nextPost = 1000;

    Community(RailData data, RailServer.Clock clock) throws JSONException {
        this.clock = clock;
        JSONObject json = data.json;
        pageSize = json.getInt("pageSize");
        featuredVideo = json.getJSONObject("featuredVideo");
        LocalDateTime now = clock.now();
        JSONArray list = json.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id");
            u.email = o.getString("email");
            u.pass = o.getString("pass");
            u.firstName = o.getString("fn");
            u.lastName = o.getString("ln");
            u.homeStation = o.getString("homestn");
            u.mobile = o.getString("mobile");
            u.screenName = o.getString("screenname");
            u.birthDate = o.getString("bdate");
            u.gender = o.getString("gender");
            u.location = o.getString("location");
            u.type = o.getString("type");
            users.put(u.id, u);
            nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
        }
        list = json.getJSONArray("news");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Post p = post(o.getString("id"), "news", o.getString("user"), now.minusDays(o.getInt("daysAgo")).minusMinutes(i * 7L));
            p.lang = o.getString("lang");
            p.title = o.getString("title");
            p.text = o.getString("text");
        }
        JSONObject forum = json.getJSONObject("forum");
        list = forum.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            categories.add(new String[]{list.getJSONObject(i).getString("id"), list.getJSONObject(i).getString("name")});
        }
        list = forum.getJSONArray("boards");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            boards.add(new String[]{o.getString("id"), o.getString("cat"), o.getString("name"), o.getString("description")});
        }
        list = forum.getJSONArray("topics");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Post p = post(o.getString("id"), "topic", o.getString("user"), now.minusDays(o.getInt("daysAgo")).minusMinutes(i * 11L));
            p.lang = o.getString("lang");
            p.board = o.getString("board");
            p.title = o.getString("title");
            p.text = o.getString("text");
            p.train = o.getString("train");
            p.from = o.getString("from");
            p.to = o.getString("to");
        }
        list = forum.getJSONArray("replies");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Reply r = new Reply();
            r.topic = o.getString("topic");
            r.user = o.getString("user");
            r.time = now.minusDays(o.getInt("daysAgo")).minusMinutes(5L + i);
            r.title = o.getString("title");
            r.text = o.getString("text");
            replies.add(r);
        }
        list = json.getJSONArray("blogs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Post p = post(o.getString("id"), "blog", "1", now.minusDays(o.getInt("daysAgo")));
            p.title = o.getString("subject");
            p.text = o.getString("text");
        }
        list = json.getJSONArray("timelines");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Post p = post(o.getString("id"), "timeline", o.getString("user"), now.minusMinutes(o.getInt("minutesAgo")));
            p.title = o.getString("title");
        }
    }

    private Post post(String id, String kind, String user, LocalDateTime time) {
        Post p = new Post();
        p.id = id;
        p.kind = kind;
        p.user = user;
        p.time = time;
        p.seq = posts.size();
        posts.put(id, p);
        return p;
    }

    // ---------------------------------------------------------------- accounts (envelope A)

    synchronized JSONObject answerA(JSONObject d) throws JSONException {
        switch (d.optString("request", "")) {
            case "loginajax":
                return login(d);
            case "regajax":
                return register(d);
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject d) throws JSONException {
        String email = d.optString("email", "").trim();
        User user = byEmail(email);
        JSONObject reply = new JSONObject();
        if (user == null || !user.pass.equals(d.optString("pass", ""))) {
            reply.put("status", "ERROR");
            reply.put("message", "Wrong email or password");
            return reply;
        }
        reply.put("status", "SUCCESS");
        reply.put("logid", user.id);
        reply.put("name", user.displayName());
        reply.put("homestn", user.homeStation);
        return reply;
    }

    private JSONObject register(JSONObject d) throws JSONException {
        String email = d.optString("email", "").trim();
        String pass = d.optString("pass", "");
        String first = d.optString("fn", "").trim();
        JSONObject reply = new JSONObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || pass.length() < 4 || first.isEmpty()) {
            reply.put("status", "FAILED");
            reply.put("message", "Please give your first name, a valid email and a password of at least 4 characters");
            return reply;
        }
        if (byEmail(email) != null) {
            reply.put("status", "FAILED");
            reply.put("message", "This email is already registered");
            return reply;
        }
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.email = email;
        u.pass = pass;
        u.firstName = first;
        u.lastName = d.optString("ln", "").trim();
        u.homeStation = d.optString("homestn", "").trim();
        u.mobile = d.optString("mobile", "").trim();
        u.screenName = first.toLowerCase(Locale.US) + u.id;
        users.put(u.id, u);
        reply.put("status", "SUCCESS");
        reply.put("message", "Registered, please log in");
        reply.put("logid", u.id);
        return reply;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- plain form calls

    /** The answer to a plain call, by the last path segment; null for an unknown one. */
    synchronized Object answer(String segment, Form form, String host) throws JSONException {
        String request = form.get("request", "");
        switch (segment) {
            case "api.php":
                return request.equals("featuredvid") ? new JSONObject(featuredVideo.toString()) : null;
            case "registerdevice.php":
                return registerDevice(form);
            case "forum_news.php":
            case "forums.php":
            case "blog.php":
            case "rail_blog.php":
            case "timelines.php":
                break;
            default:
                return null;
        }
        switch (request) {
            case "getforum":
                return orNoMore(feed(form, host));
            case "getcomments":
                return comments(form);
            case "AddReply":
            case "addcomments":
                return addReply(form);
            case "TopicViewCount":
                return viewCount(form);
            case "getBlogs":
                return orNoMore(blogs(form, host));
            case "getforumcate":
                return categories(form);
            case "getcateboard":
                return boards(form);
            case "getboardtopic":
                return boardTopics(form, host);
            case "AddNewTopic":
                return addTopic(form, host);
            case "ViewProfile":
                return profile(form.get("userid", ""));
            case "EditProfile":
                return editProfile(form);
            case "getUserMessages":
                return userMessages(form);
            case "getUserTopics":
                return userTopics(form);
            case "getUserAttachments":
                return userAttachments(form, host);
            case "GetTimelines":
                return orNoMore(timelines(form));
            case "AddNewTimeline":
                return addTimeline(form);
            case "UploadImage":
                return uploadImage(form);
            default:
                return null;
        }
    }

    private JSONObject registerDevice(Form form) throws JSONException {
        String device = form.get("dev_id", "");
        JSONObject reply = new JSONObject();
        if (device.isEmpty()) {
            reply.put("status", "FAILED");
            reply.put("message", "No device id");
            return reply;
        }
        devices.put(device, form.get("userid", ""));
        reply.put("status", "SUCCESS");
        reply.put("devices", devices.size());
        return reply;
    }

    // ---------------------------------------------------------------- news, comments, blogs

    /** getforum: news items and forum topics of a language ("all", "hi", "en"), newest first. */
    private JSONArray feed(Form form, String host) throws JSONException {
        String lang = form.get("ltype", "all");
        JSONArray list = new JSONArray();
        for (Post p : page(select(p -> (p.kind.equals("news") || p.kind.equals("topic"))
                && (lang.equals("all") || p.lang.equals(lang))), form)) {
            JSONObject o = new JSONObject();
            o.put("date", Dates.format(p.time, Dates.POSTED));
            o.put("description", p.text);
            o.put("stitle", p.title);
            o.put("url", "http://" + host + "/fr/topic/" + p.id);
            o.put("topicid", p.id);
            putImages(o, p, host);
            list.put(o);
        }
        return list;
    }

    private Object comments(Form form) throws JSONException {
        boolean blog = form.get("blogid") != null && form.get("topicid") == null;
        String topic = blog ? form.get("blogid") : form.get("topicid", "");
        JSONArray list = new JSONArray();
        List<Reply> found = new ArrayList<>();
        for (Reply r : replies) {
            if (r.topic.equals(topic)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing((Reply r) -> r.time));
        for (Reply r : found) {
            JSONObject o = new JSONObject();
            if (blog) {
                o.put("updated_date", Dates.format(r.time, Dates.POSTED));
                o.put("comment_text", r.text);
                o.put("firstname", name(r.user));
                o.put("blogid", r.topic);
            } else {
                o.put("posttime", Dates.format(r.time, Dates.POSTED));
                o.put("replay", r.text);
                o.put("postname", name(r.user));
                o.put("ttopid", r.topic);
            }
            list.put(o);
        }
        // An empty list is sent as text, which the app takes as "no comments yet".
        return list.length() == 0 ? "No comments yet" : list;
    }

    private Object addReply(Form form) throws JSONException {
        String topic = form.get("topicid", form.get("blogid", ""));
        String text = form.get("txtdata", form.get("comments", "")).trim();
        Post p = posts.get(topic);
        if (p == null) {
            return "No such topic";
        }
        if (text.isEmpty()) {
            return "Please write a comment";
        }
        Reply r = new Reply();
        r.topic = topic;
        r.user = form.get("userid", "");
        r.time = clock.now();
        r.title = form.get("replytitle", "Re: " + p.title);
        r.text = text;
        replies.add(r);
        JSONObject o = new JSONObject();
        o.put("date", Dates.format(r.time, Dates.POSTED));
        o.put("description", r.text);
        o.put("stitle", r.title);
        o.put("url", "");
        o.put("topicid", topic);
        return new JSONArray().put(o);
    }

    private JSONObject viewCount(Form form) throws JSONException {
        Post p = posts.get(form.get("topicid", ""));
        JSONObject reply = new JSONObject();
        if (p == null) {
            reply.put("status", "FAILED");
            return reply;
        }
        p.views++;
        reply.put("status", "SUCCESS");
        reply.put("topicid", p.id);
        reply.put("views", p.views);
        return reply;
    }

    private JSONArray blogs(Form form, String host) throws JSONException {
        JSONArray list = new JSONArray();
        for (Post p : page(select(p -> p.kind.equals("blog")), form)) {
            JSONObject o = new JSONObject();
            o.put("id", p.id);
            o.put("added_date", Dates.format(p.time, Dates.POSTED));
            o.put("description", p.text);
            o.put("subject", p.title);
            putImages(o, p, host);
            list.put(o);
        }
        return list;
    }

    // ---------------------------------------------------------------- forum

    private JSONArray categories(Form form) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] c : page(categories, form)) {
            JSONObject o = new JSONObject();
            o.put("catid", c[0]);
            o.put("catname", c[1]);
            list.put(o);
        }
        return list;
    }

    private JSONArray boards(Form form) throws JSONException {
        String cat = form.get("catid", "");
        List<String[]> inCategory = new ArrayList<>();
        for (String[] b : boards) {
            if (b[1].equals(cat)) {
                inCategory.add(b);
            }
        }
        JSONArray list = new JSONArray();
        for (String[] b : page(inCategory, form)) {
            int topics = 0;
            int messages = 0;
            for (Post p : posts.values()) {
                if (p.kind.equals("topic") && p.board.equals(b[0])) {
                    topics++;
                    messages++;
                    for (Reply r : replies) {
                        if (r.topic.equals(p.id)) {
                            messages++;
                        }
                    }
                }
            }
            JSONObject o = new JSONObject();
            o.put("description", b[3]);
            o.put("id_board", b[0]);
            o.put("num_topics", String.valueOf(topics));
            o.put("num_posts", String.valueOf(messages));
            o.put("name", b[2]);
            list.put(o);
        }
        return list;
    }

    private JSONArray boardTopics(Form form, String host) throws JSONException {
        String board = form.get("boardid", "");
        String lang = form.get("ltype", "all");
        JSONArray list = new JSONArray();
        for (Post p : page(select(p -> p.kind.equals("topic") && p.board.equals(board)
                && (lang.equals("all") || p.lang.equals(lang))), form)) {
            JSONObject o = new JSONObject();
            o.put("description", p.text);
            o.put("stitle", p.title);
            o.put("date", Dates.format(p.time, Dates.POSTED));
            o.put("topicid", p.id);
            o.put("messageid", p.user);
            putImages(o, p, host);
            list.put(o);
        }
        return list;
    }

    private Object addTopic(Form form, String host) throws JSONException {
        String board = form.get("boardid", "");
        String title = form.get("replytitle", "").trim();
        String text = form.get("txtdata", "").trim();
        if (boardName(board) == null) {
            return "Please choose a board";
        }
        if (title.isEmpty() || text.isEmpty()) {
            return "Please give a title and a description";
        }
        Post p = post(String.valueOf(nextPost++), "topic", form.get("userid", ""), clock.now());
        p.board = board;
        p.title = title;
        p.text = text;
        p.lang = text.matches("(?s).*[\\u0900-\\u097F].*") ? "hi" : "en";
        p.train = form.get("trainid", "");
        p.from = form.get("stfromcode", "");
        p.to = form.get("sttocode", "");
        p.pnr = form.get("pnrno", "");
        for (Form.Upload upload : form.uploads("bimg")) {
            store(p, upload.fileName, upload.content);
        }
        return new JSONArray().put(message(p.title, p.text, p.time, p.id, p.board));
    }

    private JSONObject profile(String id) throws JSONException {
        User u = users.get(id);
        if (u == null) {
            return TrainDesk.error("No user " + id);
        }
        JSONObject o = new JSONObject();
        o.put("bdate", u.birthDate);
        o.put("gender", u.gender);
        o.put("homestn", u.homeStation);
        o.put("lastname", u.lastName);
        o.put("firstname", u.firstName);
        o.put("screenname", u.screenName);
        o.put("type", u.type);
        o.put("email", u.email);
        o.put("mobile", u.mobile);
        o.put("birth_location", u.location);
        o.put("photo", u.photo != null);
        return o;
    }

    private Object editProfile(Form form) throws JSONException {
        User u = users.get(form.get("editid", ""));
        if (u == null) {
            return "Please log in to edit your profile";
        }
        String email = form.get("email", u.email).trim();
        User other = byEmail(email);
        if (other != null && other != u) {
            return "This email is already registered";
        }
        u.email = email;
        u.screenName = form.get("screenname", u.screenName);
        String pass = form.get("password", "");
        if (!pass.isEmpty()) {
            u.pass = pass;
        }
        u.birthDate = form.get("bdate", u.birthDate);
        u.location = form.get("location", u.location);
        u.homeStation = form.get("homestid", u.homeStation);
        u.mobile = form.get("mobileno", u.mobile);
        u.lastName = form.get("lastname", u.lastName);
        u.firstName = form.get("firstname", u.firstName);
        u.gender = form.get("ugender", u.gender);
        List<Form.Upload> photo = form.uploads("profileimg");
        if (!photo.isEmpty()) {
            u.photo = photo.get(0).content;
        }
        return profile(u.id);
    }

    private JSONArray userMessages(Form form) throws JSONException {
        String user = form.get("userid", "");
        List<Reply> mine = new ArrayList<>();
        for (Reply r : replies) {
            if (r.user.equals(user)) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparing((Reply r) -> r.time).reversed());
        JSONArray list = new JSONArray();
        for (Reply r : page(mine, form)) {
            Post p = posts.get(r.topic);
            list.put(message(r.title, r.text, r.time, r.topic, p == null ? "" : p.board));
        }
        return list;
    }

    private JSONArray userTopics(Form form) throws JSONException {
        String user = form.get("userid", "");
        JSONArray list = new JSONArray();
        for (Post p : page(select(p -> p.kind.equals("topic") && p.user.equals(user)), form)) {
            list.put(message(p.title, p.text, p.time, p.id, p.board));
        }
        return list;
    }

    private JSONObject message(String subject, String body, LocalDateTime time, String topic, String board) throws JSONException {
        String name = boardName(board);
        JSONObject o = new JSONObject();
        o.put("body", body);
        o.put("subject", subject);
        o.put("poster_time", Dates.format(time, Dates.POSTED));
        o.put("ttopid", topic);
        o.put("boardname", name == null ? "News" : name);
        o.put("topboard", board.isEmpty() ? "news" : board);
        return o;
    }

    private JSONArray userAttachments(Form form, String host) throws JSONException {
        String user = form.get("userid", "");
        List<Attachment> mine = new ArrayList<>();
        for (Attachment a : attachments.values()) {
            if (a.user.equals(user)) {
                mine.add(a);
            }
        }
        mine.sort(Comparator.comparing((Attachment a) -> a.time).reversed());
        JSONArray list = new JSONArray();
        for (Attachment a : page(mine, form)) {
            Post p = posts.get(a.post);
            JSONObject o = new JSONObject();
            o.put("downloads", String.valueOf(a.downloads));
            o.put("filename", a.name);
            o.put("subject", p == null ? "" : p.title);
            o.put("poster_time", Dates.format(a.time, Dates.POSTED));
            o.put("id_topic", a.post);
            o.put("image_urls", new JSONArray().put("http://" + host + "/fr/attachment/" + a.name));
            list.put(o);
        }
        return list;
    }

    private String boardName(String id) {
        for (String[] b : boards) {
            if (b[0].equals(id)) {
                return b[2];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- timeline

    private JSONArray timelines(Form form) throws JSONException {
        JSONArray list = new JSONArray();
        for (Post p : page(select(p -> p.kind.equals("timeline")), form)) {
            JSONObject o = new JSONObject();
            o.put("replaytitle", p.title);
            o.put("posttime", Dates.format(p.time, Dates.POSTED));
            o.put("topicid", p.id);
            o.put("postname", name(p.user));
            o.put("userid", p.user);
            if (!p.files.isEmpty()) {
                o.put("image_urls", new JSONArray(p.files));
            }
            list.put(o);
        }
        return list;
    }

    /**
     * AddNewTimeline. Without files the answer is text (the app then refreshes its list); with
     * files, or file names announced in attachfiles for a later UploadImage, a JSON array.
     */
    private Object addTimeline(Form form) throws JSONException {
        String title = form.get("title", "").trim();
        List<Form.Upload> files = form.uploads("attchimage");
        String announced = form.get("attachfiles");
        if (title.isEmpty() && files.isEmpty() && announced == null) {
            return "Please write something";
        }
        Post p = post(String.valueOf(nextPost++), "timeline", form.get("userid", ""), clock.now());
        p.title = title;
        if (announced != null && !announced.isEmpty()) {
            JSONArray names = new JSONObject(announced).optJSONArray("filename");
            for (int i = 0; names != null && i < names.length(); i++) {
                p.pending.add(names.getString(i));
            }
        }
        for (Form.Upload upload : files) {
            p.pending.remove(upload.fileName);
            store(p, upload.fileName, upload.content);
        }
        if (files.isEmpty() && p.pending.isEmpty()) {
            return "Posted to the timeline as " + p.id;
        }
        JSONObject o = new JSONObject();
        o.put("topicid", p.id);
        o.put("uploaded", new JSONArray(p.files));
        o.put("waiting", new JSONArray(p.pending));
        return new JSONArray().put(o);
    }

    /** UploadImage: a file announced by an earlier AddNewTimeline, or a loose one. */
    private JSONObject uploadImage(Form form) throws JSONException {
        List<Form.Upload> files = form.uploads("fileupload");
        if (files.isEmpty()) {
            return TrainDesk.error("No file");
        }
        Form.Upload upload = files.get(0);
        Post owner = null;
        for (Post p : posts.values()) {
            if (p.pending.contains(upload.fileName) && (owner == null || p.time.isAfter(owner.time))) {
                owner = p;
            }
        }
        if (owner != null) {
            owner.pending.remove(upload.fileName);
        }
        String stored = store(owner, upload.fileName, upload.content);
        JSONObject reply = new JSONObject();
        reply.put("status", "SUCCESS");
        reply.put("filename", stored);
        reply.put("topicid", owner == null ? "" : owner.id);
        return reply;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file under a name of its own, and lists it with its post. */
    private String store(Post post, String fileName, byte[] content) {
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (post == null ? "u" : post.id) + "_" + safe;
        for (int n = 2; attachments.containsKey(name); n++) {
            name = (post == null ? "u" : post.id) + "_" + n + "_" + safe;
        }
        Attachment a = new Attachment();
        a.name = name;
        a.post = post == null ? "" : post.id;
        a.user = post == null ? "" : post.user;
        a.time = clock.now();
        a.content = content;
        attachments.put(name, a);
        if (post != null) {
            post.files.add(name);
        }
        return name;
    }

    /** GET /fr/attachment/<name> and /fr/attachment/propic/thumb/<uid>.png; null when unknown. */
    synchronized byte[] attachment(String path) {
        String prefix = "/fr/attachment/";
        String rest = path.substring(prefix.length());
        if (rest.startsWith("propic/")) {
            String file = rest.substring(rest.lastIndexOf('/') + 1);
            User u = users.get(file.replaceAll("\\.[A-Za-z]+$", ""));
            return u == null ? null : u.photo;
        }
        Attachment a = attachments.get(rest);
        if (a == null) {
            return null;
        }
        a.downloads++;
        return a.content;
    }

    private void putImages(JSONObject o, Post p, String host) throws JSONException {
        if (p.files.isEmpty()) {
            return;
        }
        JSONArray urls = new JSONArray();
        for (String f : p.files) {
            urls.put("http://" + host + "/fr/attachment/" + f);
        }
        o.put("image_urls", urls);
    }

    // ---------------------------------------------------------------- helpers

    private List<Post> select(Predicate<Post> which) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (which.test(p)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparing((Post p) -> p.time).thenComparing(p -> p.seq).reversed());
        return list;
    }

    /**
     * The news, blog and timeline lists take no empty page (the timeline announces one more row
     * than it adds): past the last one the reply is an object.
     */
    private static Object orNoMore(JSONArray list) throws JSONException {
        return list.length() > 0 ? list : new JSONObject().put("message", "No more posts");
    }

    /** Page "page" (from 1) of the list. */
    private <T> List<T> page(List<T> list, Form form) {
        int page = Math.max(1, form.getInt("page", 1));
        int from = (page - 1) * pageSize;
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    private String name(String userId) {
        User u = users.get(userId);
        return u == null ? "Guest" : u.displayName();
    }
}
