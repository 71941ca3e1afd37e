// Stand-in for the app's server: the endpoints of the main screen's home actions (the
// institution's remaining live time).
package stubserver;

import com.google.gson.JsonObject;

class MainEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        // The institution's live minutes (seeded "liveMinutes") less those its live lessons used.
        server.on("live/getSurplusCourseLesson", (body, token) -> {
            String instId = instIdOf(store, token);
            JsonObject inst = instId == null ? null : store.find("institutions", instId);
            if (inst == null) {
                throw new AppServer.ServerError(404, "机构不存在");
            }
            int available = inst.has("liveMinutes") ? inst.get("liveMinutes").getAsInt() : 0;
            for (JsonObject lesson : store.where("liveLessons", "instId", instId)) {
                available -= lesson.get("minutes").getAsInt();
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("available", available);
            return answer;
        });
    }

    /** The institution the token's session is in: the one it signed in or switched to. */
    static String instIdOf(Store store, String token) throws AppServer.ServerError {
        store.accountByToken(token);
        for (JsonObject session : store.where("sessions", "token", token)) {
            if (session.has("instId")) {
                return session.get("instId").getAsString();
            }
        }
        return null;
    }
}
