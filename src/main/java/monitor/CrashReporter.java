package monitor;

import com.quanevan.common.log.model.eLogTopic;
import com.quanevan.service.common.ServiceHub;

import logging.AppLog;

/**
 * Reports a fault that did not crash the app: it goes to the log and to the server.
 */
public class CrashReporter {
    public static void report(String message) {
        AppLog.error(message);
        ServiceHub.logService.upload(eLogTopic.infoCollection, "report", "CrashReporter", message);
    }
}
