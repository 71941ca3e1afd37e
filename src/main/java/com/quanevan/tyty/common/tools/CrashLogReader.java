package com.quanevan.tyty.common.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the last crash's stack trace in a file, so that the next start can upload it.
 */
public class CrashLogReader {
    private static final CrashLogReader instance = new CrashLogReader();
    private File logFile;

    public static CrashLogReader getInstance() {
        return instance;
    }

    /** From now on an uncaught exception is written to the crash log before the app dies. */
    public void install(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Recorder) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Recorder(previous));
    }

    /** The crash log, read once: it is deleted after reading. Null when there is none. */
    public String readCrashLog() {
        if (logFile == null || !logFile.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            logFile.delete();
        }
    }

    private class Recorder implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Recorder(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try (PrintStream out = new PrintStream(new FileOutputStream(logFile), true, "UTF-8")) {
                e.printStackTrace(out);
            } catch (IOException ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
