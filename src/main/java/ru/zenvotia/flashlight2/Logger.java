/*
 * Provides static logging helpers that send each message to Android's log and, when file logging
 * is on, append it to a text file in external storage. Each level method prefixes the message with
 * the calling class, method and line, found by scanning the current thread's stack. The enabled
 * and fileLogging flags gate all output, and the caller tag is computed separately for the log
 * call and the file write.
 */
package ru.zenvotia.flashlight2;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
    static private boolean enabled = true;
    static private boolean fileLogging = true;

    static private String TAG = "Logger";

    // Builds "[Class:method:line]: " for the first stack frame after the logger's own frames
    private static String callerTag() {
        String thisClazzName = Logger.class.getName();

        final StackTraceElement[] stackTraces= Thread.currentThread().getStackTrace();
        // The flag turns on at the first Logger frame, so frames before it, such as getStackTrace
        // itself, are skipped. The prefix test also matches nested classes of Logger.
        boolean isNextCaller=false;
        for (StackTraceElement st:stackTraces) {
            try {

                if ( isNextCaller )  {
                    if (!st.getClassName().startsWith(thisClazzName)) {
                        // Loading the class gives access to its simple name. A frame whose class
                        // cannot be loaded is skipped by the catch below, and the scan moves on.
                        Class callerClass = Class.forName(st.getClassName());
                        String className = className(callerClass);


                        String methodName = st.getMethodName();
                        int lineNum = st.getLineNumber();

                        return "[" + className + ":" + methodName + ":" + lineNum + "]: ";
                    }

                } else
                if (st.getClassName().startsWith(thisClazzName)) {
                    isNextCaller = true;
                }
            } catch (ClassNotFoundException e) {
                //Nothing to do
            }


        }

        // Returned when no frame outside Logger follows Logger's own frames.
        return "[]: ";
    }

    /**
     * Anonymous classes have an empty simple name, so this climbs to the enclosing class. A null
     * class yields an empty string.
     */
    private static String className(Class<?> clazz) {
        if (clazz != null) {
            return !TextUtils.isEmpty(clazz.getSimpleName()) ?
                    clazz.getSimpleName() : className(clazz.getEnclosingClass());
        }
        return "";
    }

    public static void debug(String message) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, callerTag() + message);
        if (fileLogging) {
            writeToFile("debug", TAG, callerTag() + message);
        }
    }

    private static void writeToFile(String logLevel, String tag, String message) {
        // Each file line reads level-tag:[Class:method:line]: message.
        appendToFile(logLevel + "-" + tag + ":" + message);
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, callerTag() + message);
            if (fileLogging) {
                writeToFile("error", TAG, callerTag() + message);
            }
        }


    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, callerTag() + message);
            if (fileLogging) {
                writeToFile("info", TAG, callerTag() + message);
            }

        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w(TAG, callerTag() + message);
            if (fileLogging) {
                writeToFile("warn", TAG, callerTag() + message);
            }
        }
    }

    private static void appendToFile(String str) {
        // The file is reopened on every call. If creating it fails, the error is only printed and
        // the append below is still attempted.
        File logFile = new File(Environment.getExternalStorageDirectory() + "/log_flashlight.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Append mode keeps earlier lines. Try-with-resources flushes and closes the writer after
        // each message.
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(str);
            buf.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v(TAG, callerTag() + message);
            if (fileLogging) {
                writeToFile("verb", TAG, callerTag() + message);
            }
        }
    }
}
