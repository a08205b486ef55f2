/*
 * Part of the backend stand-in (see Backend): one request, read from a JSON body, a multipart form
 * or a url-encoded form (Volley), with the token's user.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final Backend backend;
    public final String path;
    /**
     * Every field sent; text fields of forms as strings.
     */
    public final JsonObject body = new JsonObject();
    /**
     * Files of a multipart form by field name, in the order sent.
     */
    public final Map<String, List<Upload>> files = new HashMap<>();

    Req(Backend backend, HttpExchange exchange) throws Exception {
        this.backend = backend;
        this.path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(raw, StandardCharsets.UTF_8));
        } else if (raw.length > 0) {
            JsonElement json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                json.getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
            }
        }
        if (exchange.getRequestURI().getRawQuery() != null) {
            parseForm(exchange.getRequestURI().getRawQuery());
        }
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                body.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void parseMultipart(byte[] raw, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            int next = indexOf(raw, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(fileName, content));
            } else if (name != null) {
                body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public boolean has(String key) {
        return body.has(key) && !body.get(key).isJsonNull();
    }

    public String str(String key) {
        return Json.str(body, key);
    }

    public int i(String key) {
        return Json.i(body, key);
    }

    public double d(String key) {
        return Json.d(body, key);
    }

    public Upload file(String field) {
        List<Upload> list = files.get(field);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * The user of the token sent, or status:false "Invalid token".
     */
    public JsonObject user() {
        return userOf(str("token"));
    }

    public JsonObject userOf(String token) {
        if (!token.isEmpty()) {
            for (JsonObject user : backend.db.rows("users")) {
                if (token.equals(Json.str(user, "token"))) {
                    if (Json.i(user, "is_active") != 1) {
                        throw new Backend.Refused("Your account is not active");
                    }
                    return user;
                }
            }
        }
        throw new Backend.Refused("Invalid token");
    }

    /**
     * Id of the account whose data the token's user works on: an owner's own id, or the owner's id
     * for a team member.
     */
    public int owner() {
        return Json.i(user(), "parent_user_id");
    }

    /**
     * The owner's rows of a table.
     */
    public List<JsonObject> mine(String table) {
        int owner = owner();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : backend.db.rows(table)) {
            if (Json.i(row, "user_id") == owner) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * One of the owner's rows by id, or status:false.
     */
    public JsonObject mine(String table, int id) {
        JsonObject row = backend.db.get(table, id);
        if (row == null || Json.i(row, "user_id") != owner()) {
            throw new Backend.Refused("Record not found");
        }
        return row;
    }

    /**
     * The rows of page page_index of size page_size (all rows when no size is sent).
     */
    public List<JsonObject> page(List<JsonObject> rows) {
        int size = has("page_size") ? i("page_size") : 0;
        if (size <= 0) {
            return rows;
        }
        int from = Math.max(0, i("page_index")) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /**
     * Whether search_key is empty or found, ignoring case, in one of the fields.
     */
    public boolean matches(JsonObject row, String... fields) {
        String key = str("search_key").trim().toLowerCase();
        if (key.isEmpty()) {
            return true;
        }
        for (String field : fields) {
            if (Json.str(row, field).toLowerCase().contains(key)) {
                return true;
            }
        }
        return false;
    }
}
