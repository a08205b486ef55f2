/*
 * Part of the backend stand-in (see Backend): the endpoints of admin and employee screens (issue 10).
 *
 * Only the platform's staff calls them: an admin (user_type other than 2, sub_user_type 1) or an
 * employee (user_type other than 2, sub_user_type 2); anyone else is refused. No endpoint makes
 * staff or jobs: seed.json holds them, each job (job_id, job_location_id) with the employee_id it
 * is assigned to. A job's warehouse_count is the number of warehouses saved with its job_id and
 * job_location_id. Owners are the accounts of user_type 2 that are no one's team member
 * (parent_user_id is their own id); an owner's warehouse_count is the number of warehouses whose
 * user_id is the owner.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminApi {
    /**
     * The owner fields an admin may change (mobile, token and role stay as they are).
     */
    static final String[] EDITABLE = {"name", "company_name", "email", "address", "city", "state", "pin_code",
            "aadhar_no", "pan_no"};

    static void register(Backend b) {
        b.on("get-job-list", req -> {
            int employee = Json.i(staff(req), "id");
            List<JsonObject> jobs = new ArrayList<>();
            for (JsonObject job : b.db.where("jobs", j -> Json.i(j, "employee_id") == employee)) {
                JsonObject row = job.deepCopy();
                row.addProperty("warehouse_count", b.db.where("warehouses",
                        w -> Json.i(w, "job_id") == Json.i(job, "job_id")
                                && Json.i(w, "job_location_id") == Json.i(job, "job_location_id")).size());
                jobs.add(row);
            }
            return Json.ok("Jobs", Json.array(jobs));
        });
        b.on("warehouse_owner_user_detail_list", req -> {
            staff(req);
            List<JsonObject> owners = new ArrayList<>();
            for (JsonObject user : b.db.rows("users")) {
                if (isOwner(user) && req.matches(user, "name", "mobile", "email", "company_name")) {
                    owners.add(ownerRow(b, user));
                }
            }
            Collections.reverse(owners);
            JsonObject reply = Json.ok("Warehouse owners", Json.array(req.page(owners)));
            reply.addProperty("imgbaseurl", b.files("users").replaceAll("/$", ""));
            return reply;
        });
        b.on("get_user_details_for_admin", req -> {
            staff(req);
            return Json.ok("User details", ownerRow(b, owner(b, req)));
        });
        b.on("update_user_for_admin", req -> {
            staff(req);
            JsonObject user = owner(b, req);
            if (req.has("name") && req.str("name").trim().isEmpty()) {
                return Json.fail("Name required");
            }
            for (String key : EDITABLE) {
                if (req.has(key)) {
                    user.addProperty(key, req.str(key).trim());
                }
            }
            return Json.ok("User details updated");
        });
    }

    /**
     * The token's user when it is an admin or an employee; status:false for anyone else.
     */
    static JsonObject staff(Req req) {
        JsonObject user = req.user();
        int sub = Json.i(user, "sub_user_type");
        if (Json.i(user, "user_type") == 2 || (sub != 1 && sub != 2)) {
            throw new Backend.Refused("Only Brivafen staff can do this");
        }
        return user;
    }

    static boolean isOwner(JsonObject user) {
        return Json.i(user, "user_type") == 2 && Json.i(user, "parent_user_id") == Json.i(user, "id");
    }

    /**
     * The owner account of the user_id sent, or status:false.
     */
    static JsonObject owner(Backend b, Req req) {
        JsonObject user = b.db.get("users", req.i("user_id"));
        if (user == null || !isOwner(user)) {
            throw new Backend.Refused("User not found");
        }
        return user;
    }

    /**
     * An owner as the admin screens read it: its fields without its token, with its warehouse_count.
     */
    static JsonObject ownerRow(Backend b, JsonObject user) {
        JsonObject row = user.deepCopy();
        row.remove("token");
        int id = Json.i(user, "id");
        row.addProperty("warehouse_count", b.db.where("warehouses", w -> Json.i(w, "user_id") == id).size());
        return row;
    }
}
