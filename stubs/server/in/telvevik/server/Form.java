/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one request: the query string, then a form body, either
 * application/x-www-form-urlencoded or multipart/form-data (with its files).
 */
final class Form {

    /** A file part of a multipart body. */
    static final class Upload {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] content;

        Upload(String field, String fileName, String contentType, byte[] content) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private final Map<String, List<String>> fields = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();

    static Form parse(String query, String contentType, InputStream body) throws IOException {
        Form form = new Form();
        if (query != null) {
            form.addUrlEncoded(query);
        }
        byte[] bytes = readAll(body);
        if (bytes.length == 0) {
            return form;
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            String boundary = parameter(contentType, "boundary");
            if (boundary != null) {
                form.addMultipart(bytes, boundary);
            }
        } else {
            form.addUrlEncoded(new String(bytes, StandardCharsets.UTF_8));
        }
        return form;
    }

    String get(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String get(String name, String fallback) {
        String value = get(name);
        return value == null ? fallback : value;
    }

    int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    List<Upload> uploads() {
        return uploads;
    }

    /** The files sent under a field, or under its name with an index or [] appended. */
    List<Upload> uploads(String field) {
        List<Upload> found = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.field.equals(field) || upload.field.startsWith(field + "[")) {
                found.add(upload);
            }
        }
        return found;
    }

    /** Adds a field that came another way (a request header). */
    void put(String name, String value) {
        add(name, value);
    }

    private void add(String name, String value) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                add(name, value);
            }
        }
    }

    private void addMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            addPart(body, start, end);
            pos = next;
        }
    }

    private void addPart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int gap = 4;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            gap = 2;
        }
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = parameter(line, "name");
                fileName = parameter(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        int contentStart = headerEnd + gap;
        byte[] content = new byte[Math.max(0, end - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        if (fileName != null) {
            uploads.add(new Upload(name, fileName, type, content));
        } else {
            add(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** A parameter of a header value such as {@code name="x"} or {@code boundary=y}. */
    private static String parameter(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
