package com.quanevan.common.log;

import com.quanevan.common.log.model.eLogTopic;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;

/**
 * Uploads the app's logs, such as the last crash, to the server. Nobody waits for the answer.
 */
public class LogService extends ServiceBase {
    public LogService() {
        super("log");
    }

    public void upload(eLogTopic topic, String type, String name, String content) {
        call("upload", ServiceResponse.class, null, "topic", topic, "type", type, "name", name, "content", content);
    }

    public void log(eLogTopic topic, String type, String name, String content) {
        upload(topic, type, name, content);
    }
}
