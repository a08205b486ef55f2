/*
 * Part of the backend stand-in (see Backend): tables of JSON rows kept in memory. Each row gets an
 * int "id" from its table's counter and a "created_at" time stamp when it is inserted.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public synchronized void clear() {
        tables.clear();
        counters.clear();
    }

    /**
     * Adds row (as given, so later changes to it show) and returns it with its id.
     */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int id = row.has("id") ? Json.i(row, "id") : counters.getOrDefault(table, 0) + 1;
        counters.put(table, Math.max(id, counters.getOrDefault(table, 0)));
        row.addProperty("id", id);
        if (!row.has("created_at")) {
            row.addProperty("created_at", Json.now());
        }
        tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        return row;
    }

    /**
     * The live rows of a table, oldest first.
     */
    public synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized JsonObject get(String table, int id) {
        for (JsonObject row : rows(table)) {
            if (Json.i(row, "id") == id) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized void delete(String table, Predicate<JsonObject> test) {
        rows(table).removeIf(test);
    }
}
