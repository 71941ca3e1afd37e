// Stand-in for the app's server: courses and lectures. A course lives in "courses"
// (id, title, lectureType, teacher, assistant, group, groupNameList, arrangeTimeType,
// arrangeTimes, needRecord); its lectures in "lectures" (numeric id, courseId,
// startTime/endTime "yyyy-MM-dd HH:mm:ss", teacher, ...). Each register* method below says which
// collections its part keeps: lecture students and roll call, remarks, classes, the booking
// calendar, course warnings.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CourseEndpoints {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(AppServer server) {
        registerStudents(server);
        registerRemarks(server);
        registerGroups(server);
        registerBookings(server);
        registerWarnings(server);
        Store store = server.store;
        // One page of a course's lectures, in time order, with the course and the counts.
        server.on("course/getArrangedCourse", (body, token) -> {
            store.accountByToken(token);
            JsonObject course = item(store, "courses", text(body, "arrangedCourseId"), "课程不存在").deepCopy();
            List<JsonObject> lectures = lecturesOf(store, text(course, "id"));
            int over = 0, during = 0, waiting = 0;
            LocalDateTime now = LocalDateTime.now();
            for (JsonObject l : lectures) {
                if (now.isBefore(time(l, "startTime"))) {
                    waiting++;
                } else if (now.isAfter(time(l, "endTime"))) {
                    over++;
                } else {
                    during++;
                }
            }
            course.addProperty("classOver", over);
            course.addProperty("inClass", during);
            course.addProperty("waitingClass", waiting);
            if (!lectures.isEmpty()) {
                course.addProperty("lastCourseDate", text(lectures.get(lectures.size() - 1), "startTime").substring(0, 10));
            }
            // The lecture list's pager hands on the row it starts from as pageIndex.
            int size = num(body, "pageSize");
            int skip = num(body, "pageIndex");
            JsonArray page = new JsonArray();
            for (int i = skip; i < lectures.size() && i < skip + size; i++) {
                page.add(lectures.get(i));
            }
            course.add("lectures", page);
            JsonObject answer = new JsonObject();
            answer.add("course", course);
            answer.addProperty("total", lectures.size());
            return answer;
        });
        // The course a lecture belongs to (SCourseArgu).
        server.on("course/getLectureCourseDetail", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = item(store, "lectures", text(body, "lectureId"), "课节不存在");
            JsonObject answer = new JsonObject();
            answer.add("courseDetail", item(store, "courses", text(lecture, "courseId"), "课程不存在"));
            return answer;
        });
        // New lectures of a course: one for each time given, taught by the teacher given.
        server.on("course/addLectures", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            JsonObject course = item(store, "courses", text(argu, "arrangeCourseId"), "课程不存在");
            JsonObject teacher = store.publicUser(item(store, "accounts", text(argu, "teacherId"), "老师不存在"));
            JsonArray times = argu.has("arrangeTimes") ? argu.getAsJsonArray("arrangeTimes") : new JsonArray();
            if (times.size() == 0) {
                throw new AppServer.ServerError(400, "没有上课时间");
            }
            for (JsonElement e : times) {
                JsonObject t = e.getAsJsonObject();
                JsonObject lecture = new JsonObject();
                lecture.addProperty("id", nextLectureId(store));
                lecture.addProperty("courseId", text(course, "id"));
                lecture.addProperty("courseTitle", text(course, "title"));
                lecture.addProperty("title", text(argu, "title"));
                lecture.add("lectureType", argu.has("lectureType") ? argu.get("lectureType") : course.get("lectureType"));
                if (course.has("group")) {
                    lecture.addProperty("groupId", text(course.getAsJsonObject("group"), "id"));
                }
                lecture.add("teacher", teacher);
                lecture.addProperty("startTime", text(t, "date") + " " + clock(text(t, "startTime")));
                lecture.addProperty("startDateTime", text(lecture, "startTime"));
                lecture.addProperty("endTime", text(t, "date") + " " + clock(text(t, "endTime")));
                lecture.addProperty("totalClassPeriod", "1");
                store.add("lectures", lecture);
            }
            return new JsonObject();
        });
        server.on("course/deleteLecture", (body, token) -> {
            store.accountByToken(token);
            store.list("lectures").remove(item(store, "lectures", text(body, "lectureId"), "课节不存在"));
            return new JsonObject();
        });
        // The lecture and every later one of its course.
        server.on("course/deleteLectureAndFollowing", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = item(store, "lectures", text(body, "lectureId"), "课节不存在");
            for (JsonObject l : lecturesOf(store, text(lecture, "courseId"))) {
                if (!time(l, "startTime").isBefore(time(lecture, "startTime"))) {
                    store.list("lectures").remove(l);
                }
            }
            return new JsonObject();
        });
        server.on("course/deleteLectures", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("lectureIds")) {
                found.add(item(store, "lectures", id.getAsString(), "课节不存在"));
            }
            for (JsonObject l : found) {
                store.list("lectures").remove(l);
            }
            return new JsonObject();
        });
    }

    /**
     * A lecture's students ("lectureUsers": lectureId, userId, lectureStatus, consumedPeriod,
     * comment, periodsLeft = class hours the student has left), their roll call and attendance.
     */
    static void registerStudents(AppServer server) {
        Store store = server.store;
        server.on("course/getLectureUsers", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = lectureWithCounts(store, text(body, "lectureId"));
            List<JsonObject> users = store.where("lectureUsers", "lectureId", text(lecture, "id"));
            JsonArray page = new JsonArray();
            for (JsonElement u : Store.page(users, num(body, "skip"), num(body, "limit"))) {
                page.add(userLecture(store, lecture, u.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("lecture", lecture);
            answer.add("lectureUsers", page);
            return answer;
        });
        // Students whose class hours left don't cover the lecture.
        server.on("course/getExceedUsers", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = lectureWithCounts(store, text(body, "lectureId"));
            JsonArray exceed = new JsonArray();
            for (JsonObject u : store.where("lectureUsers", "lectureId", text(lecture, "id"))) {
                if (u.has("periodsLeft") && u.get("periodsLeft").getAsDouble() < period(lecture)) {
                    exceed.add(userLecture(store, lecture, u));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("exceedUsers", exceed);
            return answer;
        });
        // One student's roll call: present (done), leave or absent, with the class hours used.
        server.on("course/leaveLecture", (body, token) -> {
            JsonObject operator = store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            double used;
            try {
                used = Double.parseDouble(text(argu, "consumePeriod"));
            } catch (NumberFormatException e) {
                throw new AppServer.ServerError(400, "课时不是数字");
            }
            if (used < 0) {
                throw new AppServer.ServerError(400, "课时不能小于0");
            }
            JsonObject found = lectureUser(store, text(argu, "lectureId"), text(argu, "studentId"));
            mark(found, text(argu, "lectureStatus"), used, text(argu, "comment"));
            found.addProperty("operatorName", text(operator, "nickname"));
            found.addProperty("operateDateTime", LocalDateTime.now().format(TIME));
            lectureWithCounts(store, text(argu, "lectureId"));
            return new JsonObject();
        });
        // The roll call detail (CourseConsumptionDetail): who marked it and when, and the course
        // its class hours came from, with the hours left.
        server.on("course/getConsumptionDetail", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = item(store, "lectures", text(body, "lectureId"), "课节不存在");
            JsonObject u = lectureUser(store, text(lecture, "id"), text(body, "studentId"));
            JsonObject detail = new JsonObject();
            detail.addProperty("nickname", text(item(store, "accounts", text(u, "userId"), "学员不存在"), "nickname"));
            detail.addProperty("classStatus", text(u, "lectureStatus"));
            detail.addProperty("teacherName", lecture.has("teacher") ? text(lecture.getAsJsonObject("teacher"), "nickname") : "");
            detail.addProperty("courseStartDateTime", text(lecture, "startTime"));
            detail.addProperty("courseEndDateTime", text(lecture, "endTime"));
            detail.addProperty("operatorName", text(u, "operatorName"));
            detail.addProperty("operateDateTime", text(u, "operateDateTime"));
            detail.addProperty("comment", text(u, "comment"));
            JsonArray orders = new JsonArray();
            if (u.has("consumedPeriod")) {
                JsonObject order = new JsonObject();
                order.addProperty("courseName", text(lecture, "courseTitle"));
                order.addProperty("courseGoodsType", "course");
                order.addProperty("consumePeriod", text(u, "consumedPeriod"));
                order.addProperty("residuePeriod", text(u, "periodsLeft"));
                orders.add(order);
            }
            detail.add("orderInfoList", orders);
            JsonObject answer = new JsonObject();
            answer.add("detail", detail);
            return answer;
        });
        // "Attend all": the roll call is asked for, and done when the attendance is next queried.
        server.on("course/checkRemand", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = lectureWithCounts(store, text(body, "lectureId"));
            JsonObject call = new JsonObject();
            call.addProperty("id", "rollcall-" + text(lecture, "id"));
            store.list("rollCalls").remove(store.find("rollCalls", text(call, "id")));
            // Roll calls are done in turn: those asked for before this one go first.
            call.addProperty("queued", store.list("rollCalls").size());
            store.add("rollCalls", call);
            return new JsonObject();
        });
        server.on("course/queryAttendance", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = lectureWithCounts(store, text(body, "lectureId"));
            JsonObject call = store.find("rollCalls", "rollcall-" + text(lecture, "id"));
            if (call == null) {
                return new JsonObject(); // none pending: the attendance as it stands
            }
            if (call.has("queued") && call.get("queued").getAsInt() > 0) {
                call.addProperty("queued", call.get("queued").getAsInt() - 1);
                store.list("rollCalls").remove(0);
                throw new AppServer.ServerError(-8001, "点名排队中，请稍候");
            }
            store.list("rollCalls").remove(call);
            for (JsonObject u : store.where("lectureUsers", "lectureId", text(lecture, "id"))) {
                if ("not_start".equals(text(u, "lectureStatus")) || text(u, "lectureStatus").isEmpty()) {
                    mark(u, "done", period(lecture), "");
                }
            }
            lectureWithCounts(store, text(lecture, "id"));
            return new JsonObject();
        });
    }

    /**
     * Lecture remarks ("lectureRemarks": lectureId, studentId, templateId, content, vdoings with
     * scores, medias), remark templates ("remarkTemplates", one with "isDefault") and ready-made
     * phrases ("remarkPhrases": categoryName, content, userId of the teacher who wrote it).
     */
    static void registerRemarks(AppServer server) {
        Store store = server.store;
        // The lecture's students and whether each has a remark; unevaluate keeps those without.
        server.on("course/listRemarks", (body, token) -> {
            store.accountByToken(token);
            JsonObject lecture = item(store, "lectures", text(body, "lectureId"), "课节不存在");
            List<JsonObject> users = store.where("lectureUsers", "lectureId", text(lecture, "id"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : users) {
                JsonObject achieve = new JsonObject();
                achieve.add("user", store.publicUser(item(store, "accounts", text(u, "userId"), "学员不存在")));
                achieve.addProperty("hasRemark", remarkOf(store, text(lecture, "id"), text(u, "userId")) != null);
                if (!"unevaluate".equals(text(body, "remarkType")) || !achieve.get("hasRemark").getAsBoolean()) {
                    found.add(achieve);
                }
            }
            JsonArray page = Store.page(found, num(body, "skip"), num(body, "limit"));
            JsonObject answer = new JsonObject();
            answer.addProperty("studentNumber", users.size());
            answer.add("lectureUserAchieves", page);
            return answer;
        });
        server.on("course/getLectureRemark", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("record", remarkOf(store, text(body, "lectureId"), text(body, "studentId")));
            return answer;
        });
        // The template asked for, or the school's default one.
        server.on("course/getDefaultTemplate", (body, token) -> {
            store.accountByToken(token);
            JsonObject template = null;
            for (JsonElement e : store.list("remarkTemplates")) {
                JsonObject t = e.getAsJsonObject();
                if (text(body, "templateId").isEmpty() ? t.has("isDefault") && t.get("isDefault").getAsBoolean()
                        : text(t, "id").equals(text(body, "templateId"))) {
                    template = t;
                }
            }
            if (template == null) {
                throw new AppServer.ServerError(404, "没有点评模板");
            }
            JsonObject answer = new JsonObject();
            answer.add("template", template);
            return answer;
        });
        // A first remark for the student (or each of the students, or all of the lecture's).
        server.on("course/addLectureRemark", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            JsonObject record = checkedRecord(argu);
            String lectureId = text(record, "lectureId");
            item(store, "lectures", lectureId, "课节不存在");
            List<String> students = new ArrayList<>();
            if (argu.has("isHasAllRemark") && argu.get("isHasAllRemark").getAsBoolean()) {
                for (JsonObject u : store.where("lectureUsers", "lectureId", lectureId)) {
                    students.add(text(u, "userId"));
                }
            } else if (argu.has("studentIds") && argu.get("studentIds").isJsonArray()) {
                for (JsonElement id : argu.getAsJsonArray("studentIds")) {
                    students.add(id.getAsString());
                }
            } else if (!text(argu, "studentId").isEmpty()) {
                students.add(text(argu, "studentId"));
            }
            if (students.isEmpty()) {
                throw new AppServer.ServerError(400, "没有要点评的学员");
            }
            for (String studentId : students) {
                JsonObject old = remarkOf(store, lectureId, studentId);
                if (old != null) {
                    store.list("lectureRemarks").remove(old);
                }
                JsonObject remark = record.deepCopy();
                remark.remove("id");
                remark.addProperty("studentId", studentId);
                store.add("lectureRemarks", remark);
            }
            return new JsonObject();
        });
        server.on("course/updateLectureRemark", (body, token) -> {
            store.accountByToken(token);
            JsonObject record = checkedRecord(body.getAsJsonObject("argu"));
            JsonObject remark = item(store, "lectureRemarks", text(record, "id"), "点评不存在");
            for (String field : record.keySet()) {
                remark.add(field, record.get(field));
            }
            return new JsonObject();
        });
        // Phrases by category; mine keeps the signed-in teacher's own.
        server.on("course/queryRemarks", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            java.util.Map<String, JsonArray> byCategory = new java.util.LinkedHashMap<>();
            for (JsonElement e : store.list("remarkPhrases")) {
                JsonObject p = e.getAsJsonObject();
                if (body.has("mine") && body.get("mine").getAsBoolean() && !text(p, "userId").equals(text(account, "id"))) {
                    continue;
                }
                if (!text(body, "keyword").isEmpty() && !text(p, "content").contains(text(body, "keyword"))) {
                    continue;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("content", text(p, "content"));
                byCategory.computeIfAbsent(text(p, "categoryName"), k -> new JsonArray()).add(bean);
            }
            JsonArray categories = new JsonArray();
            for (java.util.Map.Entry<String, JsonArray> c : byCategory.entrySet()) {
                JsonObject category = new JsonObject();
                category.addProperty("categoryName", c.getKey());
                category.add("remarkList", c.getValue());
                categories.add(category);
            }
            JsonObject answer = new JsonObject();
            answer.add("remarkCategorys", categories);
            return answer;
        });
    }

    /** The remark's record, once its scores and text are within the rules. */
    private static JsonObject checkedRecord(JsonObject argu) throws AppServer.ServerError {
        JsonObject record = argu.getAsJsonObject("record");
        if (record == null || !record.has("vdoings") || record.getAsJsonArray("vdoings").size() == 0) {
            throw new AppServer.ServerError(400, "请先打分");
        }
        for (JsonElement v : record.getAsJsonArray("vdoings")) {
            int score = num(v.getAsJsonObject(), "score");
            if (score < 1 || score > 5) {
                throw new AppServer.ServerError(400, "请先打分");
            }
        }
        if (text(record, "content").length() > 1000) {
            throw new AppServer.ServerError(400, "点评不能超过1000字");
        }
        return record;
    }

    private static JsonObject remarkOf(Store store, String lectureId, String studentId) {
        for (JsonObject r : store.where("lectureRemarks", "lectureId", lectureId)) {
            if (text(r, "studentId").equals(studentId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Creating and changing a class ("groups": id, title, photoUrl, groupType, managerId, manager,
     * courses, memberIds, teacherIds). A class name is unique in the school.
     */
    static void registerGroups(AppServer server) {
        Store store = server.store;
        server.on("social/createGroup", (body, token) -> {
            store.accountByToken(token);
            JsonObject group = new JsonObject();
            group.add("memberIds", new JsonArray());
            group.add("teacherIds", new JsonArray());
            fillGroup(store, group, body.getAsJsonObject("argu"));
            store.add("groups", group);
            JsonObject answer = new JsonObject();
            answer.addProperty("groupId", text(group, "id"));
            answer.add("group", group);
            return answer;
        });
        server.on("social/updateGroup", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            fillGroup(store, item(store, "groups", text(argu, "groupId"), "班级不存在"), argu);
            return new JsonObject();
        });
    }

    private static void fillGroup(Store store, JsonObject group, JsonObject argu) throws AppServer.ServerError {
        String name = text(argu, "groupName").trim();
        if (name.isEmpty()) {
            throw new AppServer.ServerError(400, "班级名称不能为空");
        }
        for (JsonObject other : store.where("groups", "title", name)) {
            if (other != group) {
                throw new AppServer.ServerError(409, "班级名称已存在");
            }
        }
        group.addProperty("title", name);
        group.addProperty("groupType", text(argu, "groupType"));
        group.addProperty("photoUrl", text(argu, "photoUrl"));
        String managerId = text(argu, "managerId");
        if (managerId.isEmpty() || "0".equals(managerId)) {
            group.remove("managerId");
            group.remove("manager");
        } else {
            group.addProperty("managerId", managerId);
            group.add("manager", store.publicUser(item(store, "accounts", managerId, "老师不存在")));
        }
        JsonArray courses = new JsonArray();
        if (argu.has("courseIds") && argu.get("courseIds").isJsonArray()) {
            for (JsonElement id : argu.getAsJsonArray("courseIds")) {
                courses.add(item(store, "courses", id.getAsString(), "课程不存在").deepCopy());
            }
        }
        group.add("courses", courses);
    }

    /**
     * The teacher's booking calendar: open times ("bookingSlots": teacherId, startTime, endTime)
     * and the students booked into them ("reservationRecords": teacherId, studentId, lectureId,
     * startDate, endDate, reservationStatus). A booked time becomes a lecture of the teacher.
     */
    static void registerBookings(AppServer server) {
        Store store = server.store;
        // Days with open times (status all) or with bookings (reserved), and each day's first start.
        server.on("course/getRedDots", (body, token) -> {
            store.accountByToken(token);
            boolean reserved = "reserved".equals(text(body, "status"));
            java.util.TreeMap<String, String> days = new java.util.TreeMap<>();
            List<JsonObject> items = reserved ? store.where("reservationRecords", "teacherId", text(body, "queryExtra"))
                    : store.where("bookingSlots", "teacherId", text(body, "queryExtra"));
            for (JsonObject i : items) {
                String start = text(i, reserved ? "startDate" : "startTime");
                if (start.compareTo(text(body, "start")) >= 0 && start.compareTo(text(body, "end")) <= 0) {
                    days.merge(start.substring(0, 10), start, (a, b) -> a.compareTo(b) <= 0 ? a : b);
                }
            }
            JsonArray dates = new JsonArray();
            for (java.util.Map.Entry<String, String> d : days.entrySet()) {
                JsonObject dot = new JsonObject();
                dot.addProperty("date", d.getKey());
                dot.addProperty("firstStartTime", d.getValue());
                dates.add(dot);
            }
            JsonObject answer = new JsonObject();
            answer.add("dates", dates);
            return answer;
        });
        // The teacher's times still open on the day.
        server.on("course/getReservationDetail", (body, token) -> {
            store.accountByToken(token);
            String teacherId = text(body, "userId");
            String day = text(body, "date").substring(0, 10);
            JsonArray times = new JsonArray();
            for (JsonObject slot : store.where("bookingSlots", "teacherId", teacherId)) {
                if (text(slot, "startTime").startsWith(day) && bookingAt(store, teacherId, text(slot, "startTime")) == null) {
                    JsonObject time = new JsonObject();
                    time.addProperty("startTime", text(slot, "startTime"));
                    time.addProperty("endTime", text(slot, "endTime"));
                    times.add(time);
                }
            }
            JsonObject course = new JsonObject();
            course.addProperty("reservationId", teacherId);
            course.add("teacher", store.publicUser(item(store, "accounts", teacherId, "老师不存在")));
            course.add("allReserveTimes", times);
            JsonObject answer = new JsonObject();
            answer.add("reservationCourse", course);
            return answer;
        });
        // The teacher's bookings between start and end, rows startIndex to endIndex (inclusive).
        server.on("course/getReservationRecords", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : store.where("reservationRecords", "teacherId", text(body, "queryExtra"))) {
                if (text(r, "startDate").compareTo(text(body, "start")) >= 0 && text(r, "startDate").compareTo(text(body, "end")) <= 0
                        && ("all".equals(text(body, "status")) || text(r, "reservationStatus").equals(text(body, "status")))) {
                    found.add(r);
                }
            }
            found.sort(Comparator.comparing((JsonObject r) -> text(r, "startDate")).thenComparing(r -> text(r, "id")));
            JsonArray page = new JsonArray();
            for (int i = num(body, "startIndex"); i < found.size() && i <= num(body, "endIndex"); i++) {
                JsonObject r = found.get(i).deepCopy();
                r.addProperty("reservationRecordId", text(r, "id"));
                r.add("student", store.publicUser(item(store, "accounts", text(r, "studentId"), "学员不存在")));
                page.add(r);
            }
            JsonObject answer = new JsonObject();
            answer.add("reservationRecords", page);
            return answer;
        });
        // Books the student into the teacher's open time.
        server.on("course/reserveStudent", (body, token) -> {
            store.accountByToken(token);
            String teacherId = text(body, "reservationId");
            JsonObject slot = null;
            for (JsonObject s : store.where("bookingSlots", "teacherId", teacherId)) {
                if (text(s, "startTime").equals(text(body, "startTime"))) {
                    slot = s;
                }
            }
            if (slot == null) {
                throw new AppServer.ServerError(404, "该时间不可预约");
            }
            if (bookingAt(store, teacherId, text(slot, "startTime")) != null) {
                throw new AppServer.ServerError(409, "该时间已被预约");
            }
            JsonObject student = item(store, "accounts", text(body, "studentId"), "学员不存在");
            JsonObject lecture = new JsonObject();
            lecture.addProperty("id", nextLectureId(store));
            lecture.addProperty("title", text(student, "nickname"));
            lecture.add("teacher", store.publicUser(item(store, "accounts", teacherId, "老师不存在")));
            lecture.addProperty("startTime", text(slot, "startTime"));
            lecture.addProperty("startDateTime", text(slot, "startTime"));
            lecture.addProperty("endTime", text(slot, "endTime"));
            lecture.addProperty("arrangeCourseSourseType", "reservation");
            lecture.addProperty("liveLectureType", "teacherLecture");
            store.add("lectures", lecture);
            JsonObject record = new JsonObject();
            record.addProperty("teacherId", teacherId);
            record.addProperty("studentId", text(student, "id"));
            record.addProperty("lectureId", lecture.get("id").getAsLong());
            record.addProperty("startDate", text(slot, "startTime"));
            record.addProperty("endDate", text(slot, "endTime"));
            record.addProperty("reservationStatus", "reserved");
            record.addProperty("montage", body.has("montage") && body.get("montage").getAsBoolean());
            store.add("reservationRecords", record);
            return new JsonObject();
        });
    }

    /**
     * Course warnings: each student's class hours and days left on a course ("studentCourses":
     * userId, courseId, courseTitle, lectureType, buyCourseType, availableClassPeriod,
     * availableClassDuration), at or under the thresholds; and the renewal reminders sent
     * ("reminders": userId, courseId, date, content).
     */
    static void registerWarnings(AppServer server) {
        Store store = server.store;
        server.on("social/getCourseWarnings", (body, token) -> {
            store.accountByToken(token);
            JsonObject params = body.getAsJsonObject("params");
            double periodWarn = Double.parseDouble(text(params, "coursePeriodWarnValue"));
            double dayWarn = Double.parseDouble(text(params, "courseDayWarnValue"));
            String type = text(params, "lectureType");
            String today = java.time.LocalDate.now().toString();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("studentCourses")) {
                JsonObject c = e.getAsJsonObject();
                double period = Double.parseDouble(text(c, "availableClassPeriod"));
                double days = Double.parseDouble(text(c, "availableClassDuration"));
                if (period > periodWarn && days > dayWarn || !type.isEmpty() && !"all".equals(type) && !type.equals(text(c, "lectureType"))) {
                    continue;
                }
                boolean reminded = false;
                for (JsonObject r : store.where("reminders", "userId", text(c, "userId"))) {
                    reminded |= text(r, "courseId").equals(text(c, "courseId")) && today.equals(text(r, "date"));
                }
                if ("0".equals(text(params, "remind")) && reminded || "1".equals(text(params, "remind")) && !reminded) {
                    continue;
                }
                JsonObject row = store.publicUser(item(store, "accounts", text(c, "userId"), "学员不存在"));
                for (String field : c.keySet()) {
                    row.add(field, c.get(field));
                }
                row.addProperty("exceedClassPeriod", String.valueOf(Math.max(0, -period)));
                row.addProperty("exceedClassDuration", String.valueOf(Math.max(0, -days)));
                row.addProperty("hasRemindedToday", reminded);
                found.add(row);
            }
            // The list's pager sends the first row and the number of rows (endPos).
            JsonArray page = new JsonArray();
            int start = Integer.parseInt(text(params, "startPos"));
            int count = Integer.parseInt(text(params, "endPos"));
            for (int i = start; i < found.size() && i < start + count; i++) {
                page.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("users", page);
            return answer;
        });
        // What charging the exceeded class hours would cost, from the course's price per hour;
        // -2033 when the course has no such price (nothing to charge).
        server.on("course/getDeduction", (body, token) -> {
            store.accountByToken(token);
            JsonObject course = item(store, "courses", text(body, "courseId"), "课程不存在");
            JsonObject row = studentCourse(store, text(body, "userId"), text(body, "courseId"));
            if (!course.has("periodPrice")) {
                throw new AppServer.ServerError(-2033, "该课程没有课时单价");
            }
            double exceed = Double.parseDouble(text(body, "exceedPeriod"));
            JsonObject deduction = new JsonObject();
            deduction.addProperty("exceedPeriod", text(body, "exceedPeriod"));
            deduction.addProperty("consumePeriodPrice", String.valueOf(exceed * course.get("periodPrice").getAsDouble()));
            deduction.addProperty("availablePeriod", text(row, "availableClassPeriod"));
            JsonObject answer = new JsonObject();
            answer.add("course", deduction);
            return answer;
        });
        // Charging (deductPeriod) or letting go (ignoreDeduction) of the exceeded hours: either
        // way the student's hours on the course stand at 0 again, and the step is kept.
        for (String method : new String[]{"deductPeriod", "ignoreDeduction"}) {
            server.on("course/" + method, (body, token) -> {
                store.accountByToken(token);
                JsonObject argu = body.getAsJsonObject("argu");
                JsonObject row = studentCourse(store, text(argu, "userId"), text(argu, "courseId"));
                if (Double.parseDouble(text(row, "availableClassPeriod")) >= 0) {
                    throw new AppServer.ServerError(400, "没有超出的课时");
                }
                JsonObject step = new JsonObject();
                step.addProperty("userId", text(argu, "userId"));
                step.addProperty("courseId", text(argu, "courseId"));
                step.addProperty("type", method);
                step.addProperty("period", -Double.parseDouble(text(row, "availableClassPeriod")));
                store.add("deductions", step);
                row.addProperty("availableClassPeriod", "0");
                return new JsonObject();
            });
        }
        // One reminder for each student and course given.
        server.on("social/pushWarnings", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            if (text(argu, "content").trim().isEmpty() || !argu.has("users") || argu.getAsJsonArray("users").size() == 0) {
                throw new AppServer.ServerError(400, "没有要提醒的学员");
            }
            for (JsonElement e : argu.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                JsonObject reminder = new JsonObject();
                reminder.addProperty("userId", text(u, "userId"));
                reminder.addProperty("courseId", text(u, "courseId"));
                reminder.addProperty("date", java.time.LocalDate.now().toString());
                reminder.addProperty("content", text(argu, "content"));
                store.add("reminders", reminder);
            }
            return new JsonObject();
        });
    }

    static JsonObject studentCourse(Store store, String userId, String courseId) throws AppServer.ServerError {
        for (JsonObject c : store.where("studentCourses", "userId", userId)) {
            if (text(c, "courseId").equals(courseId)) {
                return c;
            }
        }
        throw new AppServer.ServerError(404, "学员没有这门课程");
    }

    private static JsonObject bookingAt(Store store, String teacherId, String startTime) {
        for (JsonObject r : store.where("reservationRecords", "teacherId", teacherId)) {
            if (text(r, "startDate").equals(startTime) && "reserved".equals(text(r, "reservationStatus"))) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject lectureUser(Store store, String lectureId, String studentId) throws AppServer.ServerError {
        for (JsonObject u : store.where("lectureUsers", "lectureId", lectureId)) {
            if (text(u, "userId").equals(studentId)) {
                return u;
            }
        }
        throw new AppServer.ServerError(404, "该学员不在本节课");
    }

    private static void mark(JsonObject userLecture, String status, double used, String comment) {
        double before = userLecture.has("consumedPeriod") ? userLecture.get("consumedPeriod").getAsDouble() : 0;
        if (userLecture.has("periodsLeft")) {
            userLecture.addProperty("periodsLeft", userLecture.get("periodsLeft").getAsDouble() + before - used);
        }
        userLecture.addProperty("lectureStatus", status);
        userLecture.addProperty("consumedPeriod", used);
        userLecture.addProperty("comment", comment);
    }

    static double period(JsonObject lecture) {
        String p = text(lecture, "classPeriod");
        return p.isEmpty() ? 1 : Double.parseDouble(p);
    }

    /** The lecture with its student and attendance counts brought up to date. */
    static JsonObject lectureWithCounts(Store store, String lectureId) throws AppServer.ServerError {
        JsonObject lecture = item(store, "lectures", lectureId, "课节不存在");
        List<JsonObject> users = store.where("lectureUsers", "lectureId", text(lecture, "id"));
        if (!users.isEmpty()) {
            int attended = 0;
            for (JsonObject u : users) {
                attended += "done".equals(text(u, "lectureStatus")) ? 1 : 0;
            }
            lecture.addProperty("sdutentNumber", users.size());
            lecture.addProperty("attendanceNumber", attended);
        }
        return lecture;
    }

    /** A student of the lecture as the app reads it (SUserLecture). */
    static JsonObject userLecture(Store store, JsonObject lecture, JsonObject u) throws AppServer.ServerError {
        JsonObject out = u.deepCopy();
        out.add("user", store.publicUser(item(store, "accounts", text(u, "userId"), "学员不存在")));
        if (!out.has("lectureStatus")) {
            out.addProperty("lectureStatus", "not_start");
        }
        if (u.has("periodsLeft") && u.get("periodsLeft").getAsDouble() < period(lecture)) {
            out.addProperty("exceedPeriod", period(lecture) - Math.max(0, u.get("periodsLeft").getAsDouble()));
        }
        return out;
    }

    static List<JsonObject> lecturesOf(Store store, String courseId) {
        List<JsonObject> found = store.where("lectures", "courseId", courseId);
        found.sort(Comparator.comparing((JsonObject l) -> text(l, "startTime")));
        return found;
    }

    static long nextLectureId(Store store) {
        long max = 0;
        for (JsonElement e : store.list("lectures")) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    /** "9:05" or "09:05" as "09:05:00". */
    static String clock(String hm) {
        String[] parts = hm.split(":");
        return String.format("%02d:%02d:00", Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    static LocalDateTime time(JsonObject o, String field) {
        return LocalDateTime.parse(text(o, field), TIME);
    }

    static JsonObject item(Store store, String collection, String id, String missing) throws AppServer.ServerError {
        JsonObject found = store.find(collection, id);
        if (found == null) {
            throw new AppServer.ServerError(404, missing);
        }
        return found;
    }

    static int num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
