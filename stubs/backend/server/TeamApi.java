/*
 * Part of the backend stand-in (see Backend): the endpoints of team members, roles and family groups (issue 5).
 *
 * A team member is a user of the owner's account: user_type 2, sub_user_type 2, parent_user_id =
 * the owner's id, its own token, and a role of the owner (roles rows with user_id = the owner) whose
 * 11 access levels AuthApi hands out at the member's login. Only the owner manages the team and the
 * roles; a deactivated member (is_active 0) can't log in or use its token.
 *
 * A family group joins separate accounts: family_members rows (family_code, family_name, user_id,
 * can_access) with 2 for the group's creator, 1 for a member who may open the group's accounts and
 * 0 for one who may not. get_familyuser_list hands out the tokens of the accounts the requester may
 * open, which is how switching works (get_user_details with that token).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TeamApi {
    static void register(Backend b) {
        b.on("get_subuser_list", req -> {
            int owner = teamOwner(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject user : b.db.where("users", u -> Json.i(u, "parent_user_id") == owner
                    && Json.i(u, "id") != owner && Json.i(u, "sub_user_type") == 2)) {
                JsonObject row = AuthApi.details(b, user);
                row.remove("token");
                rows.add(row);
            }
            return Json.ok("Team members", Json.array(rows));
        });
        b.on("save_sub_user", req -> {
            int owner = teamOwner(req);
            JsonObject role = b.db.get("roles", req.i("role_id"));
            if (role == null || Json.i(role, "user_id") != owner) {
                return Json.fail("Select a role");
            }
            if (req.has("sub_user_id") && req.i("sub_user_id") > 0) {
                JsonObject member = b.db.get("users", req.i("sub_user_id"));
                if (member == null || Json.i(member, "parent_user_id") != owner || Json.i(member, "id") == owner) {
                    return Json.fail("Team member not found");
                }
                member.addProperty("role_id", Json.i(role, "id"));
                return Json.ok("Team member updated");
            }
            if (req.str("name").trim().isEmpty() || !req.str("mobile").matches("\\d{10}")) {
                return Json.fail("Name and a 10 digit mobile number are required");
            }
            if (AuthApi.byMobile(b, req.str("mobile")) != null) {
                return Json.fail("This mobile number is already registered");
            }
            JsonObject member = new JsonObject();
            member.addProperty("name", req.str("name").trim());
            member.addProperty("mobile", req.str("mobile"));
            member.addProperty("email", req.str("email"));
            member.addProperty("company_name", Json.str(b.db.get("users", owner), "company_name"));
            member.addProperty("user_type", 2);
            member.addProperty("sub_user_type", 2);
            member.addProperty("parent_user_id", owner);
            member.addProperty("role_id", Json.i(role, "id"));
            AuthApi.newUser(b, member);
            return Json.ok("Team member added");
        });
        b.on("activate_subuser", req -> {
            int owner = teamOwner(req);
            JsonObject member = b.db.get("users", req.i("sub_user_id"));
            if (member == null || Json.i(member, "parent_user_id") != owner || Json.i(member, "id") == owner) {
                return Json.fail("Team member not found");
            }
            int active = req.i("is_active") == 1 ? 1 : 0;
            member.addProperty("is_active", active);
            return Json.ok(active == 1 ? "Team member activated" : "Team member deactivated");
        });
        b.on("get_role_list", req -> Json.ok("Roles", Json.array(req.mine("roles"))));
        b.on("save_role", req -> {
            int owner = teamOwner(req);
            if (req.str("role_name").trim().isEmpty()) {
                return Json.fail("Role name required");
            }
            for (String access : AuthApi.ACCESS) {
                if (req.i(access) < 0 || req.i(access) > 2) {
                    return Json.fail("Access levels are 0, 1 or 2");
                }
            }
            JsonObject role = req.has("role_id") ? req.mine("roles", req.i("role_id")) : new JsonObject();
            role.addProperty("role_name", req.str("role_name").trim());
            for (String access : AuthApi.ACCESS) {
                role.addProperty(access, req.i(access));
            }
            if (!role.has("id")) {
                role.addProperty("user_id", owner);
                b.db.insert("roles", role);
            }
            return Json.ok("Role saved");
        });

        b.on("get_familyuser_list", req -> {
            JsonObject me = req.user();
            int myId = Json.i(me, "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject mine : b.db.where("family_members", r -> Json.i(r, "user_id") == myId)) {
                String code = Json.str(mine, "family_code");
                int myAccess = Json.i(mine, "can_access");
                for (JsonObject member : b.db.where("family_members", r -> code.equals(Json.str(r, "family_code")))) {
                    JsonObject user = b.db.get("users", Json.i(member, "user_id"));
                    JsonObject row = member.deepCopy();
                    row.addProperty("name", Json.str(user, "name"));
                    row.addProperty("mobile", Json.str(user, "mobile"));
                    row.addProperty("image", Json.str(user, "image"));
                    row.addProperty("is_active", Json.i(user, "is_active"));
                    boolean mayOpen = Json.i(user, "id") == myId || myAccess >= 1;
                    row.addProperty("token", mayOpen ? Json.str(user, "token") : "");
                    rows.add(row);
                }
            }
            JsonObject reply = Json.ok("Family members", Json.array(rows));
            reply.addProperty("imgbaseurl", b.files("users").replaceAll("/$", ""));
            return reply;
        });
        b.on("create_family_group", req -> {
            JsonObject me = req.user();
            if (req.str("family_name").trim().isEmpty()) {
                return Json.fail("Family group name required");
            }
            if (!req.has("items") || !req.body.get("items").isJsonArray()) {
                return Json.fail("Add a family member");
            }
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement item : req.body.getAsJsonArray("items")) {
                JsonObject member = item.getAsJsonObject();
                if (Json.i(member, "user_id") != Json.i(me, "id")) {
                    members.add(member);
                }
            }
            if (members.isEmpty()) {
                return Json.fail("Add a family member");
            }
            for (JsonObject member : members) {
                checkMember(b, member);
            }
            String code = "FAM" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            String name = req.str("family_name").trim();
            join(b, code, name, Json.i(me, "id"), 2);
            for (JsonObject member : members) {
                join(b, code, name, memberId(b, member), 0);
            }
            return Json.ok("Family group created");
        });
        b.on("add_family_member", req -> {
            String code = req.str("family_code");
            JsonObject creator = groupAdmin(b, req, code);
            checkMember(b, req.body);
            join(b, code, Json.str(creator, "family_name"), memberId(b, req.body), 0);
            return Json.ok("Member added to the family group");
        });
        b.on("delete_family_user", req -> {
            JsonObject row = groupRow(b, req);
            b.db.delete("family_members", r -> r == row);
            return Json.ok("Member removed from the family group");
        });
        b.on("access_familyuser", req -> {
            JsonObject row = groupRow(b, req);
            int access = req.i("can_access") == 1 ? 1 : 0;
            row.addProperty("can_access", access);
            return Json.ok(access == 1 ? "Access granted" : "Access removed");
        });
    }

    /**
     * The id of the owner whose team and roles the token's user manages; a team member may not.
     */
    private static int teamOwner(Req req) {
        JsonObject user = req.user();
        if (Json.i(user, "sub_user_type") == 2 || Json.i(user, "parent_user_id") != Json.i(user, "id")) {
            throw new Backend.Refused("Only the account owner can manage the team");
        }
        return Json.i(user, "id");
    }

    /**
     * Refuses a member item that names no existing user and lacks what a new account needs.
     */
    private static void checkMember(Backend b, JsonObject member) {
        if (Json.i(member, "user_id") > 0) {
            if (b.db.get("users", Json.i(member, "user_id")) == null) {
                throw new Backend.Refused("User not found");
            }
            return;
        }
        if (Json.str(member, "name").trim().isEmpty() || !Json.str(member, "mobile").matches("\\d{10}")) {
            throw new Backend.Refused("Name and a 10 digit mobile number are required");
        }
        if (AuthApi.byMobile(b, Json.str(member, "mobile")) != null) {
            throw new Backend.Refused("This mobile number is already registered");
        }
    }

    /**
     * The id of the member's account, making an owner account for a new person.
     */
    private static int memberId(Backend b, JsonObject member) {
        if (Json.i(member, "user_id") > 0) {
            return Json.i(member, "user_id");
        }
        JsonObject user = new JsonObject();
        for (String key : new String[]{"name", "mobile", "email", "company_name", "address", "city", "state",
                "pin_code"}) {
            user.addProperty(key, Json.str(member, key).trim());
        }
        user.addProperty("user_type", 2);
        user.addProperty("sub_user_type", 1);
        user.addProperty("role_id", 1);
        return Json.i(AuthApi.newUser(b, user), "id");
    }

    private static void join(Backend b, String code, String name, int userId, int access) {
        for (JsonObject row : b.db.rows("family_members")) {
            if (code.equals(Json.str(row, "family_code")) && Json.i(row, "user_id") == userId) {
                throw new Backend.Refused("Already a member of this family group");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("family_code", code);
        row.addProperty("family_name", name);
        row.addProperty("user_id", userId);
        row.addProperty("can_access", access);
        b.db.insert("family_members", row);
    }

    /**
     * The token user's row in the family group, which must be the group's creator.
     */
    private static JsonObject groupAdmin(Backend b, Req req, String code) {
        int me = Json.i(req.user(), "id");
        for (JsonObject row : b.db.rows("family_members")) {
            if (code.equals(Json.str(row, "family_code")) && Json.i(row, "user_id") == me
                    && Json.i(row, "can_access") == 2) {
                return row;
            }
        }
        throw new Backend.Refused("Only the family group's admin can change it");
    }

    /**
     * The member row family_id of the group family_code, which the token user administers.
     */
    private static JsonObject groupRow(Backend b, Req req) {
        JsonObject admin = groupAdmin(b, req, req.str("family_code"));
        JsonObject row = b.db.get("family_members", req.i("family_id"));
        if (row == null || !req.str("family_code").equals(Json.str(row, "family_code"))) {
            throw new Backend.Refused("Member not found");
        }
        if (row == admin) {
            throw new Backend.Refused("The family group's admin can't be changed");
        }
        return row;
    }
}
