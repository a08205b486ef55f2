/*
 * Part of the backend stand-in (see Backend): the endpoints of warehouses (issue 6).
 *
 * A warehouses row keeps the fields of the app's Warehouse with user_id = the
 * owner account it belongs to. Owners (user_type 2, and their team members) save through
 * save_warehouse_partner and read through get_warehouse_list / get_warehouse_details; platform
 * staff (admins and employees) through the *_for_admin endpoints. An admin adds a warehouse for
 * the owner picked (user_id); an employee's warehouse keeps the job it was added for and the
 * contacts typed, and belongs to the owner account whose mobile is the owner contact's (else to
 * none, user_id 0). created_by is the user who added it: admins see every warehouse, employees the
 * ones they added.
 *
 * A save without warehouse_id creates, with it updates only the keys sent. Numbers typed into the
 * app's forms arrive as text and are stored as whole numbers (rate as a number), other_details as
 * the text of the JSON array sent. Pictures (warehouse_images) are kept under
 * files/warehouses/<id>/, documents (warehouse_docs, one row per type with a comma-separated list
 * of file names) under files/warehouse_docs/<id>/. Lists and details add what the app reads but
 * never sends: code_name, banner_img (the cover picture, else the first one), percentage (how much
 * of the listing is filled in: basic info, type and availability, sizes, amenities, 5 pictures,
 * the 4 KYC/property documents) and the base URLs as each screen joins them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WarehouseApi {
    static final String[] INTS = {"storage_type", "availability", "warehouse_type", "total_storage",
            "available_storage", "storage_height", "male_toilet_count", "female_toilet_count", "dock_count",
            "worker_room_count", "extinguisher_count", "parking_capacity", "lighting_condition",
            "is_electricity_connected", "for_marketplace", "wh_listing_type"};
    static final String[] TEXTS = {"name", "address", "plot_no", "pincode", "city", "state", "description",
            "available_from", "hydrant_tank_capacity", "dock_hight", "power_load", "clear_height", "office_area",
            "owner_name", "owner_mobile_no", "owner_email", "broker_name", "broker_mobile_no", "broker_email",
            "other_person_name", "other_person_mobile_no", "other_person_email", "three_pl_person_name",
            "three_pl_person_mobile_no", "three_pl_person_email", "three_pl_person_company_name"};
    static final String[] REQUIRED = {"name", "Warehouse Name required", "address", "Warehouse Address required",
            "pincode", "PinCode required", "city", "City required", "state", "State required"};
    static final String[] DOC_TYPES = {"aadhar", "pan", "ownership", "electricity_bill_copy", "property_tax",
            "service_provider", "gst"};
    static final int COVER_IMAGE = 11;

    static void register(Backend b) {
        b.on("get_warehouse_list", req -> {
            JsonObject user = req.user();
            if (isStaff(user)) {
                throw new Backend.Refused("Access denied");
            }
            needAccess(b, user, 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : newestFirst(req.mine("warehouses"))) {
                JsonObject shown = view(b, row, false);
                if (req.matches(shown, "name", "address", "city", "state", "code_name")) {
                    rows.add(shown);
                }
            }
            JsonObject reply = Json.ok("Warehouses", Json.array(req.page(rows)));
            reply.addProperty("imgbaseurl", b.files("warehouses"));
            return reply;
        });
        b.on("get_warehouse_list_for_admin", req -> {
            JsonObject user = staff(req);
            int uid = Json.i(user, "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : newestFirst(b.db.rows("warehouses"))) {
                if (isEmployee(user) && Json.i(row, "created_by") != uid
                        || req.i("user_id") > 0 && Json.i(row, "user_id") != req.i("user_id")
                        || req.i("job_id") > 0 && Json.i(row, "job_id") != req.i("job_id")
                        || req.i("job_location_id") > 0 && Json.i(row, "job_location_id") != req.i("job_location_id")
                        || req.i("wh_listing_type") > 0 && Json.i(row, "wh_listing_type") != req.i("wh_listing_type")) {
                    continue;
                }
                JsonObject shown = view(b, row, isAdmin(user));
                shown.addProperty("owner_user_name", Json.str(b.db.get("users", Json.i(row, "user_id")), "name"));
                if (req.matches(shown, "name", "address", "city", "state", "code_name", "owner_name",
                        "owner_user_name")) {
                    rows.add(shown);
                }
            }
            JsonObject reply = Json.ok("Warehouses", Json.array(req.page(rows)));
            reply.addProperty("imgbaseurl", b.files("warehouses"));
            return reply;
        });
        b.on("get_warehouse_details", req -> {
            if (isStaff(req.user())) {
                throw new Backend.Refused("Access denied");
            }
            return details(b, warehouse(b, req, req.i("warehouse_id"), 1), false);
        });
        b.on("get_warehouse_details_for_admin", req -> {
            staff(req);
            return details(b, warehouse(b, req, req.i("warehouse_id"), 1), true);
        });
        b.on("save_warehouse_partner", req -> save(b, req, false));
        b.on("save_warehouse_for_admin", req -> save(b, req, true));
        b.on("upload_warehouse_image", req -> {
            JsonObject warehouse = warehouse(b, req, req.i("warehouse_id"), 2);
            if (!req.str("image_type").trim().matches("\\d+") || req.i("image_type") > 31) {
                return Json.fail("Select the picture's category");
            }
            Req.Upload upload = req.file("warehouse_image");
            if (upload == null || upload.bytes.length == 0) {
                return Json.fail("Select a picture");
            }
            JsonObject image = new JsonObject();
            image.addProperty("warehouse_id", Json.i(warehouse, "id"));
            image.addProperty("name", b.store(upload, "warehouses/" + Json.i(warehouse, "id")));
            image.addProperty("image_type", req.i("image_type"));
            b.db.insert("warehouse_images", image);
            return Json.ok("Picture uploaded");
        });
        b.on("save_warehouse_docs", req -> {
            JsonObject warehouse = warehouse(b, req, req.i("warehouse_id"), 2);
            int id = Json.i(warehouse, "id");
            String type = req.str("document_type");
            if (!List.of(DOC_TYPES).contains(type)) {
                return Json.fail("Select the document type");
            }
            String number = req.str("document_number").trim();
            if (type.equals("aadhar") && number.isEmpty()) {
                return Json.fail("Enter Aadhar Number!");
            }
            if (type.equals("pan") && number.isEmpty()) {
                return Json.fail("Enter PAN Number!");
            }
            // documents[0], documents[1], ... in their order
            Map<Integer, Req.Upload> uploads = new TreeMap<>();
            Pattern part = Pattern.compile("documents\\[(\\d+)]");
            req.files.forEach((field, list) -> {
                Matcher m = part.matcher(field);
                if (m.matches() && !list.isEmpty()) {
                    uploads.put(Integer.parseInt(m.group(1)), list.get(0));
                }
            });
            List<JsonObject> found = b.db.where("warehouse_docs",
                    r -> Json.i(r, "warehouse_id") == id && type.equals(Json.str(r, "document_type")));
            JsonObject doc = found.isEmpty() ? null : found.get(0);
            if (uploads.isEmpty() && (doc == null || Json.str(doc, "documents").isEmpty())) {
                return Json.fail("Please add document file!");
            }
            if (doc == null) {
                doc = new JsonObject();
                doc.addProperty("warehouse_id", id);
                doc.addProperty("document_type", type);
                doc.addProperty("documents", "");
                b.db.insert("warehouse_docs", doc);
            }
            StringBuilder names = new StringBuilder(Json.str(doc, "documents"));
            for (Req.Upload upload : uploads.values()) {
                // The app sends a back side as <name>_back.<ext> and shows names with "-back" as one.
                String fileName = upload.fileName.replaceAll("_back(\\.[^.]*)?$", "-back$1");
                names.append(names.length() == 0 ? "" : ",")
                        .append(b.store(new Req.Upload(fileName, upload.bytes), "warehouse_docs/" + id));
            }
            doc.addProperty("documents", names.toString());
            doc.addProperty("document_number", number);
            return Json.ok("Document saved");
        });
        b.on("warehouse_owner_user_list", req -> {
            staff(req);
            List<JsonObject> owners = b.db.where("users", u -> Json.i(u, "user_type") == 2
                    && Json.i(u, "sub_user_type") == 1 && Json.i(u, "is_active") == 1);
            owners.sort(Comparator.comparing(u -> Json.str(u, "name").toLowerCase()));
            JsonArray data = new JsonArray();
            for (JsonObject owner : owners) {
                JsonObject shown = new JsonObject();
                for (String key : new String[]{"id", "name", "mobile", "email", "company_name", "city", "state",
                        "image"}) {
                    shown.addProperty(key, Json.str(owner, key));
                }
                shown.addProperty("id", Json.i(owner, "id"));
                data.add(shown);
            }
            return Json.ok("Owners", data);
        });
    }

    private static JsonObject save(Backend b, Req req, boolean forAdmin) {
        JsonObject user = req.user();
        if (isStaff(user) != forAdmin) {
            throw new Backend.Refused("Access denied");
        }
        boolean create = req.i("warehouse_id") <= 0;
        JsonObject row = create ? null : warehouse(b, req, req.i("warehouse_id"), 2);
        if (create) {
            needAccess(b, user, 2);
        }
        JsonObject next = create ? blank() : row.deepCopy();
        for (String key : INTS) {
            if (req.has(key)) {
                next.addProperty(key, whole(req, key));
            }
        }
        for (String key : TEXTS) {
            if (req.has(key)) {
                next.addProperty(key, req.str(key).trim());
            }
        }
        if (req.has("rate")) {
            try {
                next.addProperty("rate", req.str("rate").trim().isEmpty() ? 0 : Double.parseDouble(req.str("rate").trim()));
            } catch (NumberFormatException e) {
                throw new Backend.Refused("Rate must be a number");
            }
        }
        if (req.has("other_details")) {
            next.addProperty("other_details", amenities(req.body.get("other_details")));
        }
        for (int i = 0; i < REQUIRED.length; i += 2) {
            String key = REQUIRED[i];
            boolean spotName = key.equals("name") && Json.i(next, "wh_listing_type") == 2;
            if ((create || req.has(key)) && !spotName && Json.str(next, key).isEmpty()) {
                throw new Backend.Refused(REQUIRED[i + 1]);
            }
        }
        if (Json.i(next, "total_storage") > 0 && Json.i(next, "available_storage") > Json.i(next, "total_storage")) {
            throw new Backend.Refused("Available space should not be greater than Total Space.");
        }
        int uid = Json.i(user, "id");
        if (create) {
            if (!isStaff(user)) {
                next.addProperty("user_id", req.owner());
            } else if (isAdmin(user)) {
                JsonObject owner = b.db.get("users", req.i("user_id"));
                if (owner == null || Json.i(owner, "user_type") != 2 || Json.i(owner, "sub_user_type") != 1) {
                    throw new Backend.Refused("Select Warehouse's owner name");
                }
                next.addProperty("user_id", Json.i(owner, "id"));
            } else {
                JsonObject owner = AuthApi.byMobile(b, Json.str(next, "owner_mobile_no"));
                next.addProperty("user_id", owner != null && Json.i(owner, "user_type") == 2
                        && Json.i(owner, "sub_user_type") == 1 ? Json.i(owner, "id") : 0);
                next.addProperty("job_id", Math.max(0, req.i("job_id")));
                next.addProperty("job_location_id", Math.max(0, req.i("job_location_id")));
            }
            next.addProperty("created_by", uid);
            row = b.db.insert("warehouses", next);
        } else {
            Json.merge(row, next);
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"name", "address", "state", "total_storage"}) {
            data.addProperty(key, Json.str(row, key));
        }
        JsonObject links = new JsonObject();
        links.addProperty("warehouse_id", Json.i(row, "id"));
        JsonObject log = b.log(req, create ? 14 : 15,
                "Warehouse " + Json.str(row, "name") + (create ? " added" : " updated"), data, links);
        if (Json.i(row, "user_id") > 0) {
            log.addProperty("user_id", Json.i(row, "user_id"));
        }
        JsonObject reply = Json.ok(create ? "Warehouse added" : "Warehouse updated");
        reply.addProperty("warehouse_id", Json.i(row, "id"));
        return reply;
    }

    /**
     * A new warehouse with every field the app reads: empty texts, zeros, no amenities.
     */
    private static JsonObject blank() {
        JsonObject row = new JsonObject();
        for (String key : INTS) {
            row.addProperty(key, 0);
        }
        for (String key : TEXTS) {
            row.addProperty(key, "");
        }
        row.addProperty("rate", 0);
        row.addProperty("other_details", "[]");
        row.addProperty("brivafen_wh_id", 0);
        row.addProperty("job_id", 0);
        row.addProperty("job_location_id", 0);
        return row;
    }

    /**
     * A count or code typed as text, as a whole number; empty is 0.
     */
    private static int whole(Req req, String key) {
        String text = req.str(key).trim();
        if (text.isEmpty()) {
            return 0;
        }
        String label = Character.toUpperCase(key.charAt(0)) + key.substring(1).replace('_', ' ');
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Backend.Refused(label + " must be a number");
        }
        if (value != Math.rint(value)) {
            throw new Backend.Refused(label + " must be a whole number");
        }
        return (int) value;
    }

    /**
     * other_details as the text of a JSON array of amenity names.
     */
    private static String amenities(JsonElement sent) {
        if (sent.isJsonArray()) {
            return sent.toString();
        }
        try {
            return JsonParser.parseString(sent.getAsString()).getAsJsonArray().toString();
        } catch (Exception e) {
            throw new Backend.Refused("Amenities must be a list");
        }
    }

    private static JsonObject details(Backend b, JsonObject warehouse, boolean forAdmin) {
        int id = Json.i(warehouse, "id");
        JsonObject reply = Json.ok("Warehouse details", view(b, warehouse, false));
        reply.addProperty("imgbaseurl", b.files("warehouses/" + id));
        reply.addProperty("docbaseurl", b.files("warehouse_docs/" + id));
        JsonArray images = new JsonArray();
        for (JsonObject image : images(b, id)) {
            JsonObject shown = new JsonObject();
            shown.addProperty("id", Json.i(image, "id"));
            shown.addProperty("name", Json.str(image, "name"));
            shown.addProperty("image_type", Json.i(image, "image_type"));
            images.add(shown);
        }
        reply.add("images", images);
        JsonArray documents = new JsonArray();
        for (JsonObject doc : b.db.where("warehouse_docs", r -> Json.i(r, "warehouse_id") == id)) {
            JsonObject shown = new JsonObject();
            shown.addProperty("id", Json.i(doc, "id"));
            shown.addProperty("document_type", Json.str(doc, "document_type"));
            shown.addProperty("document_number", Json.str(doc, "document_number"));
            shown.addProperty("documents", Json.str(doc, "documents"));
            documents.add(shown);
        }
        reply.add("documents", documents);
        if (forAdmin) {
            JsonObject owner = b.db.get("users", Json.i(warehouse, "user_id"));
            JsonObject shown = owner == null ? new JsonObject() : AuthApi.details(b, owner);
            shown.remove("token");
            reply.add("wh_user_data", shown);
        }
        return reply;
    }

    /**
     * A warehouse as the lists and details show it, with what the server works out.
     */
    private static JsonObject view(Backend b, JsonObject row, boolean adminList) {
        JsonObject shown = row.deepCopy();
        int id = Json.i(row, "id");
        List<JsonObject> images = images(b, id);
        String banner = "";
        for (JsonObject image : images) {
            if (banner.isEmpty() || Json.i(image, "image_type") == COVER_IMAGE) {
                banner = Json.str(image, "name");
            }
        }
        // The admin screens join imgbaseurl + banner_img, the owner's and employee's imgbaseurl + id + "/" + banner_img.
        shown.addProperty("banner_img", banner.isEmpty() || !adminList ? banner : id + "/" + banner);
        shown.addProperty("code_name", code(row));
        shown.addProperty("percentage", percentage(b, row, images.size()));
        return shown;
    }

    /**
     * The code the app shows before a warehouse's name, in pickers and on invoice lines.
     */
    static String code(JsonObject warehouse) {
        return "WH" + Json.i(warehouse, "id");
    }

    private static int percentage(Backend b, JsonObject row, int pictures) {
        int id = Json.i(row, "id");
        int done = 0;
        boolean basic = true;
        for (int i = 0; i < REQUIRED.length; i += 2) {
            basic &= !Json.str(row, REQUIRED[i]).isEmpty();
        }
        done += basic ? 1 : 0;
        int availability = Json.i(row, "availability");
        done += Json.i(row, "storage_type") > 0 && availability > 0 && Json.i(row, "warehouse_type") > 0
                && (availability == 1 || !Json.str(row, "available_from").isEmpty()) ? 1 : 0;
        done += Json.i(row, "total_storage") > 0 && Json.i(row, "storage_height") > 0 && Json.d(row, "rate") > 0
                && !Json.str(row, "clear_height").isEmpty() && !Json.str(row, "dock_hight").isEmpty() ? 1 : 0;
        done += Json.i(row, "lighting_condition") > 0 ? 1 : 0;
        done += pictures >= 5 ? 1 : 0;
        List<String> documents = new ArrayList<>();
        for (JsonObject doc : b.db.where("warehouse_docs", r -> Json.i(r, "warehouse_id") == id)) {
            if (!Json.str(doc, "documents").isEmpty()) {
                documents.add(Json.str(doc, "document_type"));
            }
        }
        done += documents.contains("aadhar") && documents.contains("pan") && documents.contains("ownership")
                && (documents.contains("electricity_bill_copy") || documents.contains("property_tax")) ? 1 : 0;
        return done * 100 / 6;
    }

    private static List<JsonObject> images(Backend b, int warehouseId) {
        return b.db.where("warehouse_images", r -> Json.i(r, "warehouse_id") == warehouseId);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt((JsonObject r) -> Json.i(r, "id")).reversed());
        return sorted;
    }

    /**
     * A warehouse the token's user may work on: an owner's own, any for an admin, the ones an
     * employee added. level is the owner side's warehouse access needed (1 view, 2 edit).
     */
    private static JsonObject warehouse(Backend b, Req req, int id, int level) {
        JsonObject user = req.user();
        JsonObject row = b.db.get("warehouses", id);
        boolean allowed = row != null && (isStaff(user)
                ? isAdmin(user) || isEmployee(user) && Json.i(row, "created_by") == Json.i(user, "id")
                : Json.i(row, "user_id") == req.owner());
        if (!allowed) {
            throw new Backend.Refused("Warehouse not found");
        }
        needAccess(b, user, level);
        return row;
    }

    private static void needAccess(Backend b, JsonObject user, int level) {
        if (!isStaff(user) && Json.i(b.db.get("roles", Json.i(user, "role_id")), "warehouse_access") < level) {
            throw new Backend.Refused("You don't have access to warehouses");
        }
    }

    private static JsonObject staff(Req req) {
        JsonObject user = req.user();
        if (!isStaff(user)) {
            throw new Backend.Refused("Access denied");
        }
        return user;
    }

    static boolean isStaff(JsonObject user) {
        return Json.i(user, "user_type") != 2;
    }

    static boolean isAdmin(JsonObject user) {
        return isStaff(user) && Json.i(user, "sub_user_type") == 1;
    }

    static boolean isEmployee(JsonObject user) {
        return isStaff(user) && Json.i(user, "sub_user_type") == 2;
    }
}
