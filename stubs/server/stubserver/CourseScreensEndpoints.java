// Stand-in for the app's server: the calls of the course, class, teacher and trace screens (a
// lecture's new times and teacher, a course's prices, a student's course ended and his lesson
// records, the school's teachers, a planned trace done), on the store's collections as
// CourseEndpoints and ClassEndpoints keep them.
package stubserver;

import static stubserver.CourseEndpoints.item;
import static stubserver.Store.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CourseScreensEndpoints {

    static void register(AppServer server) {
        Store store = server.store;
        // A lecture's new start and end times and its teacher.
        server.on("course/updateLecture", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("lecture");
            JsonObject lecture = item(store, "lectures", text(argu, "id"), "课节不存在");
            for (String field : new String[]{"startTime", "startDateTime", "endTime"}) {
                lecture.addProperty(field, text(argu, field));
            }
            if (argu.has("teacher")) {
                lecture.add("teacher", store.publicUser(item(store, "accounts", text(argu.getAsJsonObject("teacher"), "userId"), "老师不存在")));
            }
            return new JsonObject();
        });
        // A course's prices (its charge mode), in place of those it had.
        server.on("course/setCoursePrices", (body, token) -> {
            store.accountByToken(token);
            item(store, "courses", text(body, "courseId"), "课程不存在").add("coursePrices", body.get("coursePrices"));
            return new JsonObject();
        });
        // A student's course ended: his row of the course goes, and the step is kept.
        server.on("course/finishCourse", (body, token) -> {
            store.accountByToken(token);
            store.list("studentCourses").remove(CourseEndpoints.studentCourse(store, text(body, "userId"), text(body, "courseId")));
            JsonObject step = new JsonObject();
            step.addProperty("userId", text(body, "userId"));
            step.addProperty("courseId", text(body, "courseId"));
            store.add("finishedCourses", step);
            return new JsonObject();
        });
        // A student's lesson records of a course: his lectures of it, with his status and the hours
        // used; unHandle lists them only while the course is past its hours or days.
        server.on("course/getLessonRecords", (body, token) -> {
            store.accountByToken(token);
            JsonObject param = body.getAsJsonObject("param");
            String userId = text(param, "userId");
            JsonObject row = CourseEndpoints.studentCourse(store, userId, text(param, "arrangeCourseId"));
            boolean exceeded = Double.parseDouble(text(row, "availableClassPeriod")) < 0 || Double.parseDouble(text(row, "availableClassDuration")) < 0;
            com.google.gson.JsonArray records = new com.google.gson.JsonArray();
            for (JsonObject u : store.where("lectureUsers", "userId", userId)) {
                JsonObject lecture = store.find("lectures", text(u, "lectureId"));
                if (lecture != null && text(lecture, "courseId").equals(text(param, "arrangeCourseId"))
                        && (exceeded || !"unHandle".equals(text(param, "exceedPeriodStatus")))) {
                    JsonObject record = lecture.deepCopy();
                    record.add("lectureUserStatus", u.get("lectureStatus"));
                    record.addProperty("classPeriod", text(u, "consumedPeriod"));
                    records.add(record);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("lectures", records);
            return answer;
        });
        // The caller's school's teachers (its teachers and admins), a page of them.
        server.on("inst/getTeachers", (body, token) -> {
            String inst = ClassEndpoints.instOf(store.accountByToken(token));
            List<JsonObject> teachers = new ArrayList<>();
            for (JsonElement e : store.list("accounts")) {
                JsonObject u = e.getAsJsonObject();
                if (inst.equals(ClassEndpoints.instOf(u)) && ("groupTeacher".equals(text(u, "role")) || "groupAdmin".equals(text(u, "role")))) {
                    teachers.add(store.publicUser(u));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("users", Store.page(teachers, CourseEndpoints.num(body, "skip"), CourseEndpoints.num(body, "limit")));
            return answer;
        });
        // A planned trace done: filed as a record (no plan time) with the result written.
        server.on("course/completeTrace", (body, token) -> {
            store.accountByToken(token);
            JsonObject trace = item(store, "traces", text(body, "traceId"), "跟进不存在");
            trace.addProperty("planTime", "");
            trace.addProperty("content", text(body, "content"));
            return new JsonObject();
        });
    }
}
