// Stand-in for the app's server: Class endpoints (a class's courses and members, staff, traces,
// user works and bills, course sale).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers request handlers on the AppServer for a class's courses and members, staff, follow-up
 * traces, shares, bills and orders, all working on JSON records held in the server's shared Store.
 * Nearly every handler first resolves the caller with accountByToken. It then looks records up by
 * id through helpers that throw ServerError when a group, course, user or trace is missing. List
 * answers are filtered by keyword or flags and paged by skip and limit. Writes change the stored
 * JsonObjects in place, so later requests see them.
 */
class ClassEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        // ---- a class's courses ----
        server.on("course/queryCourses", (body, token) -> {
            store.accountByToken(token);
            return answer("courses", page(courses(store, body, null, "all"), body));
        });
        server.on("course/queryGroupCourses", (body, token) -> {
            store.accountByToken(token);
            JsonObject group = group(store, text(body, "groupId"));
            return answer("courses", page(courses(store, body, group, text(body, "bindStatus")), body));
        });
        server.on("social/bindCourse", (body, token) -> {
            store.accountByToken(token);
            JsonObject group = group(store, text(body, "groupId"));
            JsonObject course = course(store, text(body, "courseId"));
            if (indexOf(group, course.get("id").getAsString()) >= 0) {
                throw new AppServer.ServerError(1, "该课程已关联本班");
            }
            bound(group).add(course.deepCopy());
            return new JsonObject();
        });
        server.on("course/unbindCourse", (body, token) -> {
            store.accountByToken(token);
            JsonObject group = group(store, text(body, "groupId"));
            int at = indexOf(group, text(body, "courseId"));
            if (at < 0) {
                throw new AppServer.ServerError(1, "该课程未关联本班");
            }
            bound(group).remove(at);
            return new JsonObject();
        });
        server.on("course/getCourseDetail", (body, token) -> {
            store.accountByToken(token);
            return answer("courseDetail", course(store, text(body, "courseId")));
        });

        // ---- a class's members and teachers ----
        server.on("social/getGroupUsersPeriod", (body, token) -> {
            store.accountByToken(token);
            JsonObject group = group(store, text(body, "groupId"));
            List<JsonObject> users = users(store, ids(group, "memberIds"), body);
            JsonArray out = new JsonArray();
            int activated = 0;
            for (JsonObject u : users) {
                JsonObject row = store.publicUser(u);
                int left = 0;
                for (JsonElement p : list(u, "periods")) {
                    left += num(p.getAsJsonObject(), "residueNumber");
                }
                row.addProperty("availableClassPeriod", left);
                out.add(row);
                if (u.has("isvalidate") && u.get("isvalidate").getAsBoolean()) activated++;
            }
            JsonObject a = answer("userClassPeriods", page(toList(out), body));
            a.addProperty("total", users.size());
            a.addProperty("activated", activated);
            a.addProperty("auditioned", 0);
            a.addProperty("unactivated", users.size() - activated);
            return a;
        });
        server.on("social/getGroupUsers", (body, token) -> {
            store.accountByToken(token);
            JsonObject group = group(store, text(body, "groupId"));
            List<String> ids = new ArrayList<>();
            if ("adminAndTeacher".equals(text(body, "queryType"))) {
                if (!text(group, "creatorId").isEmpty()) ids.add(text(group, "creatorId"));
                if (!text(group, "managerId").isEmpty() && !ids.contains(text(group, "managerId"))) ids.add(text(group, "managerId"));
                ids.addAll(ids(group, "teacherIds"));
            } else {
                ids.addAll(ids(group, "memberIds"));
            }
            JsonArray out = new JsonArray();
            for (JsonObject u : users(store, ids, body)) out.add(store.publicUser(u));
            return answer("users", page(toList(out), body));
        });
        server.on("social/fetchGroups", (body, token) -> {
            store.accountByToken(token);
            JsonArray out = new JsonArray();
            out.add(group(store, text(body, "groupId")));
            return answer("groups", out);
        });
        server.on("social/getStudentPeriod", (body, token) -> {
            store.accountByToken(token);
            JsonObject u = user(store, text(body, "userId"));
            JsonObject period = new JsonObject();
            if ("courseCard".equals(text(body, "sourceType"))) {
                JsonArray cards = new JsonArray();
                for (JsonElement e : list(u, "cardPeriods")) {
                    JsonObject card = e.getAsJsonObject().deepCopy();
                    JsonArray left = new JsonArray();
                    if (num(card, "residueNumber") > 0) left.add(String.valueOf(num(card, "residueNumber")));
                    card.add("residueNumberList", left);
                    cards.add(card);
                }
                period.add("vaildCourseList", cards);
            } else {
                JsonArray left = new JsonArray();
                JsonArray courses = new JsonArray();
                for (JsonElement e : list(u, "periods")) {
                    JsonObject p = e.getAsJsonObject();
                    if (num(p, "residueNumber") <= 0) continue;
                    left.add(p);
                    JsonObject course = new JsonObject();
                    course.addProperty("id", text(p, "courseId"));
                    course.addProperty("title", text(p, "courseName"));
                    JsonArray residue = new JsonArray();
                    residue.add(String.valueOf(num(p, "residueNumber")));
                    course.add("residueNumberList", residue);
                    courses.add(course);
                }
                period.add("userPeriodInfoList", left);
                period.add("vaildCourseList", courses);
            }
            return answer("studentPeriod", period);
        });
        server.on("user/updateUserRemark", (body, token) -> {
            store.accountByToken(token);
            JsonObject u = user(store, text(body, "userId"));
            for (String key : new String[]{"nickname", "nicknameNote", "remark"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) u.addProperty(key, text(body, key));
            }
            return answer("user", store.publicUser(u));
        });
        server.on("user/getUserRelation", (body, token) -> {
            JsonObject me = store.accountByToken(token);
            String myId = text(me, "id");
            boolean mine = false;
            for (JsonElement e : store.list("groups")) {
                JsonObject g = e.getAsJsonObject();
                boolean myClass = myId.equals(text(g, "creatorId")) || myId.equals(text(g, "managerId")) || ids(g, "teacherIds").contains(myId);
                mine |= myClass && ids(g, "memberIds").contains(text(body, "userId"));
            }
            JsonObject a = new JsonObject();
            a.addProperty("isMyStudent", mine);
            return a;
        });
        server.on("social/removeMembers", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            JsonObject group = group(store, text(argu, "groupId"));
            for (JsonElement id : argu.getAsJsonArray("userIds")) {
                if (id.getAsString().equals(text(group, "managerId"))) {
                    group.remove("managerId");
                } else if (!removeId(group, "memberIds", id.getAsString()) && !removeId(group, "teacherIds", id.getAsString())) {
                    throw new AppServer.ServerError(1, "该用户不在本班");
                }
            }
            countStudents(group);
            return new JsonObject();
        });
        server.on("social/addMembers", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            JsonObject group = group(store, text(argu, "groupId"));
            for (JsonElement id : argu.getAsJsonArray("userIds")) {
                JsonObject u = user(store, id.getAsString());
                String key = "groupMember".equals(text(u, "role")) ? "memberIds" : "teacherIds";
                if (!ids(group, key).contains(id.getAsString())) {
                    list(group, key).add(id.getAsString());
                }
            }
            countStudents(group);
            return new JsonObject();
        });
        server.on("user/deleteStudent", (body, token) -> {
            store.accountByToken(token);
            JsonObject u = user(store, text(body, "userId"));
            if (u.has("isSample") && u.get("isSample").getAsBoolean()) {
                throw new AppServer.ServerError(1, "示例学员不能删除");
            }
            u.addProperty("leftInst", true);
            for (JsonElement e : store.list("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (removeId(g, "memberIds", text(u, "id")) | removeId(g, "teacherIds", text(u, "id"))) countStudents(g);
            }
            u.add("periods", new JsonArray());
            u.add("cardPeriods", new JsonArray());
            return new JsonObject();
        });
        server.on("user/setUserTime", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            for (JsonElement id : list(argu, "userIds")) {
                JsonObject u = user(store, id.getAsString());
                if (!text(argu, "endDate").isEmpty()) {
                    u.addProperty("endDate", text(argu, "endDate"));
                    u.remove("duration");
                } else {
                    u.addProperty("timeDurType", text(argu, "timeDurType"));
                    u.addProperty("duration", num(argu, "duration"));
                }
            }
            return new JsonObject();
        });
        server.on("user/findUser", (body, token) -> {
            store.accountByToken(token);
            String account = text(body, "account");
            for (JsonElement e : store.list("accounts")) {
                JsonObject u = e.getAsJsonObject();
                if (account.equals(text(u, "username")) || account.equals(text(u, "mobile"))) {
                    return answer("user", store.publicUser(u));
                }
            }
            return new JsonObject();
        });

        // ---- an organisation user's information ----
        server.on("inst/getUserDepartments", (body, token) -> {
            store.accountByToken(token);
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (ids(d, "userIds").contains(text(body, "userId"))) {
                    JsonObject shown = new JsonObject();
                    shown.addProperty("id", text(d, "id"));
                    shown.addProperty("name", text(d, "name"));
                    out.add(shown);
                }
            }
            return answer("departments", out);
        });
        server.on("inst/addDepartmentUsers", (body, token) -> departmentUsers(store, body, token, true));
        server.on("inst/removeDepartmentUsers", (body, token) -> departmentUsers(store, body, token, false));
        server.on("user/updateUserInfo", (body, token) -> {
            store.accountByToken(token);
            JsonObject info = body.getAsJsonObject("info");
            if (info.has("user") && info.get("user").isJsonObject()) info = info.getAsJsonObject("user");
            if (info.has("UserProfile") && info.get("UserProfile").isJsonObject()) info = info.getAsJsonObject("UserProfile");
            String id = text(body, "userId").isEmpty() ? text(info, "userId") : text(body, "userId");
            JsonObject u = user(store, id);
            for (String key : info.keySet()) {
                if (!key.equals("userId") && !key.equals("id") && !key.equals("password") && !info.get(key).isJsonNull()) {
                    u.add(key, info.get(key));
                }
            }
            return answer("user", store.publicUser(u));
        });
        server.on("user/uploadPhoto", (body, token) -> {
            store.accountByToken(token);
            user(store, text(body, "userId")).addProperty("cover".equals(text(body, "type")) ? "cover" : "photourl", text(body, "photoUrl"));
            return new JsonObject();
        });
        server.on("user/resetUserPassword", (body, token) -> {
            store.accountByToken(token);
            if (text(body, "password").length() < 6) throw new AppServer.ServerError(1, "密码至少6位");
            user(store, text(body, "userId")).addProperty("password", text(body, "password"));
            return new JsonObject();
        });
        server.on("social/setRole", (body, token) -> {
            JsonObject me = store.accountByToken(token);
            if (!"groupAdmin".equals(text(me, "role"))) throw new AppServer.ServerError(403, "没有权限");
            user(store, text(body, "userId")).addProperty("role", text(body, "role"));
            return new JsonObject();
        });

        // ---- adding staff ----
        server.on("user/checkApplicant", (body, token) -> {
            JsonObject me = store.accountByToken(token);
            JsonObject found = byAccount(store, text(body, "account"));
            if (found == null) throw new AppServer.ServerError(404, "该账号未注册");
            String inst = instOf(found);
            JsonObject a = new JsonObject();
            a.addProperty("isInMyInst", inst.equals(instOf(me)));
            a.addProperty("isInOtherInst", !inst.isEmpty() && !inst.equals(instOf(me)));
            return a;
        });
        server.on("user/register", (body, token) -> {
            JsonObject me = store.accountByToken(token);
            JsonObject option = body.getAsJsonObject("option");
            String mobile = text(option, "mobile");
            if (!mobile.matches("1\\d{10}")) throw new AppServer.ServerError(1, "请输入正确的手机号");
            if (byAccount(store, mobile) != null) throw new AppServer.ServerError(1, "该手机号已注册");
            JsonObject u = new JsonObject();
            u.addProperty("username", mobile);
            u.addProperty("mobile", mobile);
            u.addProperty("nickname", mobile);
            u.addProperty("password", "888888");
            u.addProperty("role", text(option, "role"));
            u.addProperty("instId", instOf(me));
            u.addProperty("isvalidate", true);
            store.add("accounts", u);
            return answer("user", store.publicUser(u));
        });
        server.on("inst/addMember", (body, token) -> {
            JsonObject me = store.accountByToken(token);
            JsonObject u = user(store, text(body, "userId"));
            if (instOf(u).equals(instOf(me))) throw new AppServer.ServerError(1, "该用户已在本校");
            u.addProperty("instId", instOf(me));
            u.addProperty("role", text(body, "role"));
            return new JsonObject();
        });
        server.on("inst/changeRole", (body, token) -> {
            store.accountByToken(token);
            user(store, text(body, "userId")).addProperty("role", text(body, "role"));
            return new JsonObject();
        });

        // ---- follow-up traces and student notes ----
        server.on("course/getTraceList", (body, token) -> {
            store.accountByToken(token);
            boolean forStudent = body.has("forStudent") && body.get("forStudent").getAsBoolean();
            String whose = forStudent ? text(body, "studentId") : text(body, "userId");
            JsonArray plan = new JsonArray();
            JsonArray list = new JsonArray();
            JsonArray all = store.list("traces");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject t = all.get(i).getAsJsonObject();
                if (!whose.equals(text(t, "intendedStudentId")) || num(t, "type") != (forStudent ? 2 : 1)) continue;
                (text(t, "planTime").isEmpty() ? list : plan).add(t);
            }
            JsonObject data = new JsonObject();
            data.add("plan", plan);
            data.add("list", list);
            return answer("data", data);
        });
        server.on("course/addTrace", (body, token) -> {
            JsonObject me = store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu").deepCopy();
            if (text(argu, "content").isEmpty()) throw new AppServer.ServerError(1, "请输入内容");
            argu.remove("id");
            argu.addProperty("creatorId", text(me, "id"));
            store.add("traces", argu);
            return new JsonObject();
        });
        server.on("course/editTrace", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            trace(store, text(argu, "id")).addProperty("content", text(argu, "content"));
            return new JsonObject();
        });
        server.on("course/updatePlanTrace", (body, token) -> {
            store.accountByToken(token);
            JsonObject t = trace(store, text(body, "traceId"));
            t.addProperty("planTime", text(body, "time"));
            t.addProperty("content", text(body, "content"));
            return new JsonObject();
        });
        server.on("course/cancelTrace", (body, token) -> {
            store.accountByToken(token);
            if (text(body, "reason").isEmpty()) throw new AppServer.ServerError(1, "取消原因不能为空");
            JsonObject t = trace(store, text(body, "traceId"));
            t.addProperty("traceStatus", "CANCELLED");
            t.addProperty("cancelReason", text(body, "reason"));
            t.addProperty("planTime", "");
            return new JsonObject();
        });
        server.on("course/deleteTrace", (body, token) -> {
            store.accountByToken(token);
            store.list("traces").remove(trace(store, text(body, "traceId")));
            return new JsonObject();
        });

        // ---- a user's works and the bills ----
        server.on("share/getUserShares", (body, token) -> {
            store.accountByToken(token);
            String media = text(body, "mediaType");
            List<JsonObject> mine = new ArrayList<>();
            JsonArray all = store.list("shares");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject share = all.get(i).getAsJsonObject();
                JsonObject author = share.has("user") ? share.getAsJsonObject("user") : new JsonObject();
                if (!text(body, "userId").equals(text(author, "userId"))) continue;
                if (!media.isEmpty() && !media.equals(text(share, "mediaType"))) continue;
                mine.add(share);
            }
            return answer("shares", page(mine, body));
        });
        server.on("course/getBillDetail", (body, token) -> {
            store.accountByToken(token);
            JsonArray out = new JsonArray();
            for (JsonObject bill : store.where("bills", "userId", text(body, "userId"))) out.add(bill);
            return answer("billDetail", out);
        });

        // ---- course sale ----
        server.on("course/getTotalPrice", (body, token) -> {
            store.accountByToken(token);
            double total = 0;
            for (JsonObject o : store.where("orders", "userId", text(body, "userId"))) {
                total += o.get("amount").getAsDouble();
            }
            JsonObject a = new JsonObject();
            a.addProperty("totalPrice", total);
            return a;
        });
        server.on("course/getCourseCardSystemPrice", (body, token) -> {
            store.accountByToken(token);
            return answer("courseCards", list(course(store, text(body, "courseId")), "courseCards").deepCopy());
        });
    }

    static JsonObject trace(Store store, String id) throws AppServer.ServerError {
        JsonObject t = store.find("traces", id);
        if (t == null) throw new AppServer.ServerError(404, "记录不存在");
        return t;
    }

    /** The institution an account is in: "" for none; accounts of the seed without one are in 10001. */
    static String instOf(JsonObject account) {
        return account.has("instId") ? text(account, "instId") : "10001";
    }

    static JsonObject byAccount(Store store, String account) {
        for (JsonElement e : store.list("accounts")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(text(u, "username")) || account.equals(text(u, "mobile"))) return u;
        }
        return null;
    }

    static JsonObject departmentUsers(Store store, JsonObject body, String token, boolean add) throws AppServer.ServerError {
        store.accountByToken(token);
        for (JsonElement id : list(body, "departmentIds")) {
            JsonObject d = store.find("departments", id.getAsString());
            if (d == null) throw new AppServer.ServerError(404, "部门不存在");
            for (JsonElement userId : list(body, "userIds")) {
                if (add && !ids(d, "userIds").contains(userId.getAsString())) list(d, "userIds").add(userId);
                if (!add) removeId(d, "userIds", userId.getAsString());
            }
        }
        return new JsonObject();
    }

    // ---- helpers ----

    static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static List<String> ids(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list(o, key)) out.add(e.getAsString());
        return out;
    }

    static boolean removeId(JsonObject o, String key, String id) {
        JsonArray a = list(o, key);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsString().equals(id)) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    static void countStudents(JsonObject group) {
        group.addProperty("studentCount", String.valueOf(list(group, "memberIds").size()));
    }

    static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject user(Store store, String id) throws AppServer.ServerError {
        JsonObject u = store.find("accounts", id);
        if (u == null || (u.has("leftInst") && u.get("leftInst").getAsBoolean())) {
            throw new AppServer.ServerError(404, "用户不存在");
        }
        return u;
    }

    /** The accounts of these ids, by the keyword (name, remark name or phone) and the active filter. */
    static List<JsonObject> users(Store store, List<String> ids, JsonObject body) {
        String keyword = text(body, "keyword");
        String active = text(body, "activeType");
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject u = store.find("accounts", id);
            if (u == null) continue;
            boolean valid = u.has("isvalidate") && u.get("isvalidate").getAsBoolean();
            if ("active".equals(active) && !valid) continue;
            if ("inactive".equals(active) && valid) continue;
            if (!keyword.isEmpty() && !text(u, "nickname").contains(keyword) && !text(u, "nicknameNote").contains(keyword)
                    && !text(u, "mobile").contains(keyword)) continue;
            out.add(u);
        }
        return out;
    }

    static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        String t = text(o, key);
        return t.isEmpty() ? 0 : (int) Double.parseDouble(t);
    }

    static JsonObject answer(String key, JsonElement value) {
        JsonObject a = new JsonObject();
        a.add(key, value);
        return a;
    }

    /** The items from skip, at most limit of them (no limit when 0). */
    static JsonArray page(List<JsonObject> items, JsonObject body) {
        return Store.page(items, num(body, "skip"), num(body, "limit"));
    }

    static JsonObject group(Store store, String id) throws AppServer.ServerError {
        JsonObject g = store.find("groups", id);
        if (g == null) {
            throw new AppServer.ServerError(404, "班级不存在");
        }
        return g;
    }

    static JsonObject course(Store store, String id) throws AppServer.ServerError {
        JsonObject c = store.find("courses", id);
        if (c == null) {
            throw new AppServer.ServerError(404, "课程不存在");
        }
        return c;
    }

    static JsonArray bound(JsonObject group) {
        if (!group.has("courses")) {
            group.add("courses", new JsonArray());
        }
        return group.getAsJsonArray("courses");
    }

    static int indexOf(JsonObject group, String courseId) {
        JsonArray list = bound(group);
        for (int i = 0; i < list.size(); i++) {
            if (courseId.equals(text(list.get(i).getAsJsonObject(), "id"))) {
                return i;
            }
        }
        return -1;
    }

    /** The institution's courses of the asked type and keyword, bound to the group or not. */
    static List<JsonObject> courses(Store store, JsonObject body, JsonObject group, String bindStatus) {
        String type = text(body, "lectureType");
        String keyword = text(body, "keyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!type.isEmpty() && !"all".equals(type) && !type.equals(text(c, "lectureType"))) continue;
            if (!keyword.isEmpty() && !text(c, "title").contains(keyword)) continue;
            if (group != null) {
                boolean isBound = indexOf(group, text(c, "id")) >= 0;
                if ("bind".equals(bindStatus) && !isBound) continue;
                if ("unbind".equals(bindStatus) && isBound) continue;
            }
            out.add(c);
        }
        return out;
    }
}
