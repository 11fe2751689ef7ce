package com.fenlarix.tigoenglish.student.util;

import android.content.Context;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.elvishew.xlog.printer.file.writer.SimpleWriter;

import java.io.File;

/**
 * App log: every line goes to logcat and to the file {@code <filesDir>/xlog/app.log}, through xlog.
 * Before {@link #init} the logging calls do nothing.
 */
public final class XLogger {

    private static final String TAG = "XLogger";
    private static final String LOG_DIR = "xlog";
    private static final String LOG_FILE = "app.log";
    /** How long flush waits for xlog's file worker to write the lines handed to it. */
    private static final long FLUSH_TIMEOUT_MS = 3000;

    private static volatile Printer androidPrinter;
    private static volatile LogFile logFile;

    private XLogger() {
    }

    public static synchronized void init(Context context) {
        File dir = new File(context.getFilesDir(), LOG_DIR);
        if (logFile != null && logFile.dir.equals(dir)) {
            return;
        }
        androidPrinter = new AndroidPrinter(true);
        LogFile file = new LogFile(dir);
        XLog.init(new LogConfiguration.Builder().logLevel(LogLevel.ALL).tag(TAG).build(), androidPrinter, file);
        logFile = file;
    }

    public static boolean isInitialized() {
        return logFile != null;
    }

    public static void d(String tag, String msg) {
        Logger logger = logger(tag);
        if (logger != null) {
            logger.d(msg);
        }
    }

    public static void i(String tag, String msg) {
        Logger logger = logger(tag);
        if (logger != null) {
            logger.i(msg);
        }
    }

    public static void w(String tag, String msg) {
        Logger logger = logger(tag);
        if (logger != null) {
            logger.w(msg);
        }
    }

    public static void e(String tag, String msg) {
        Logger logger = logger(tag);
        if (logger != null) {
            logger.e(msg);
        }
    }

    /**
     * Waits until the lines logged so far are in the file (xlog writes them on a worker thread).
     */
    public static void flush() {
        LogFile file = logFile;
        if (file != null) {
            file.awaitWritten(FLUSH_TIMEOUT_MS);
        }
    }

    /**
     * Flushes and closes the file; later lines are dropped until init is called again.
     */
    public static synchronized void close() {
        LogFile file = logFile;
        if (file == null) {
            return;
        }
        logFile = null;
        file.awaitWritten(FLUSH_TIMEOUT_MS);
        file.close();
    }

    private static Logger logger(String tag) {
        LogFile file = logFile;
        if (file == null) {
            return null;
        }
        return XLog.tag(tag).logLevel(LogLevel.ALL).printers(androidPrinter, file).build();
    }

    /**
     * xlog's FilePrinter, with its writer, counting the lines handed to it and the lines written,
     * so that flush can wait for the worker thread to catch up.
     */
    private static final class LogFile extends SimpleWriter implements Printer {
        final File dir;
        private final FilePrinter filePrinter;
        private long queued;
        private long written;

        LogFile(File dir) {
            this.dir = dir;
            filePrinter = new FilePrinter.Builder(dir.getPath())
                    .fileNameGenerator(new ChangelessFileNameGenerator(LOG_FILE))
                    .writer(this)
                    .build();
        }

        @Override
        public void println(int logLevel, String tag, String msg) {
            synchronized (this) {
                queued++;
            }
            filePrinter.println(logLevel, tag, msg);
        }

        @Override
        public void appendLog(String log) {
            super.appendLog(log);
            synchronized (this) {
                written++;
                notifyAll();
            }
        }

        synchronized void awaitWritten(long timeoutMs) {
            long target = queued;
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (written < target) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
