/*
 * Part of the backend stand-in (see Backend): reply shapes and lenient readers of the values the
 * app sends (ids and amounts arrive as numbers or as strings).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Json {

    public static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        return reply;
    }

    public static JsonObject ok(String message, JsonElement data) {
        JsonObject reply = ok(message);
        reply.add("data", data);
        return reply;
    }

    public static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * One of the stand-in's JSON files (seed.json, the app's banknames.json) from the class path.
     */
    public static JsonObject resource(String name) throws IOException {
        try (Reader in = new InputStreamReader(Json.class.getResourceAsStream("/server/" + name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    public static JsonArray array(Collection<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(row -> array.add(row.deepCopy()));
        return array;
    }

    /**
     * The text of a field, "" when it is missing or null.
     */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * A field as an int, 0 when it is missing or not a whole number.
     */
    public static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An amount as the app shows it, with two decimals: "1500.00".
     */
    public static String money(double amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    /**
     * Copies each field of from into to, except the listed ones (a partial update).
     */
    public static void merge(JsonObject to, JsonObject from, String... except) {
        outer:
        for (String key : from.keySet()) {
            for (String skip : except) {
                if (skip.equals(key)) {
                    continue outer;
                }
            }
            to.add(key, from.get(key).deepCopy());
        }
    }

    /**
     * Now in UTC as the app reads time stamps: 2024-05-01T10:20:30.000000Z.
     */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Today as yyyy-MM-dd, in this machine's time zone like the app's dates.
     */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
