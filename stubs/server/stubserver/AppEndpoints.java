// Stand-in for the app's server: the endpoints of the app's start (startup, version, log,
// institution).
package stubserver;

import com.google.gson.JsonObject;

class AppEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        server.on("inst/getStartup", (body, token) ->
                store.data.has("startup") ? store.data.getAsJsonObject("startup").deepCopy() : new JsonObject());
        server.on("app/getNewestVersion", (body, token) -> {
            JsonObject version = store.data.has("newestVersion") ? store.data.getAsJsonObject("newestVersion") : null;
            if (version == null) {
                throw new AppServer.ServerError(404, "没有版本信息");
            }
            return version.deepCopy();
        });
        server.on("log/upload", (body, token) -> {
            store.add("logs", body);
            return new JsonObject();
        });
        server.on("user/getInstitution", (body, token) -> {
            JsonObject institution = store.find("institutions", body.get("instId").getAsString());
            if (institution == null) {
                throw new AppServer.ServerError(404, "机构不存在");
            }
            JsonObject answer = new JsonObject();
            answer.add("institution", institution.deepCopy());
            return answer;
        });
    }
}
