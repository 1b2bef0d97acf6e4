/*
 * Each log call goes to logcat at once and, while a writer is open, is also appended with a
 * timestamp and level to gensee.log under one class-wide lock. initLog opens that writer and sets
 * MYLOG_PATH_SDCARD_DIR, which the stack-file, zip and upload methods all read. For diagnosis,
 * zipFile packs the files named with the stack prefix, and optionally the current log, into
 * gensee_log.zip, and reportDiagonse posts it as multipart form data.
 */
package com.gensee.utils;

import android.content.Context;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.utils.upload.LogProperty;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logging of the app and the SDK: every line goes to logcat and, once initLog has run, to a log
 * file in MYLOG_PATH_SDCARD_DIR. Crash stack files (named with the stack prefix) and the current
 * log can be zipped and uploaded for diagnosis.
 */
public class GenseeLog {

    private static final String DEF_TAG = "GenseeLog";
    private static final String LOG_FILE = "gensee.log";
    private static final String ZIP_FILE = "gensee_log.zip";
    /**
     * 5 MiB is 5,242,880 bytes; a log at or above this size is truncated when initLog opens it.
     */
    private static final long MAX_LOG_SIZE = 5 * 1024 * 1024;

    /**
     * Log directory; set by initLog.
     */
    public static String MYLOG_PATH_SDCARD_DIR;

    private static String stackPrefix = "stack_";
    private static BufferedWriter writer;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static void setLogStackPrefix(String prefix) {
        stackPrefix = prefix;
    }

    public static synchronized void initLog(Context context) {
        // App-specific external storage can be unavailable and give null, so the internal files
        // directory is the fallback.
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        initLog(dir);
    }

    /**
     * Opens the log again in the directory chosen before, if there was one.
     */
    public static synchronized void initLog() {
        if (MYLOG_PATH_SDCARD_DIR != null) {
            initLog(new File(MYLOG_PATH_SDCARD_DIR));
        }
    }

    private static void initLog(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(DEF_TAG, "initLog can not create " + dir);
            return;
        }
        // The directory is recorded before the file is opened, so the zip and upload methods still
        // find stack files if opening gensee.log fails.
        MYLOG_PATH_SDCARD_DIR = dir.getAbsolutePath();
        // Closing first drops a writer from an earlier call, so calling initLog twice leaves a
        // single open file.
        closeWriter();
        File file = new File(dir, LOG_FILE);
        try {
            // a log file that grew too big starts again
            writer = new BufferedWriter(new FileWriter(file, file.length() < MAX_LOG_SIZE));
        } catch (IOException e) {
            Log.w(DEF_TAG, "initLog " + e);
        }
    }

    /**
     * True only while the writer is open; a write or flush error closes it, and this stays false
     * until initLog runs again.
     */
    public static boolean isInited() {
        return writer != null;
    }

    public static void d(String msg) {
        d(DEF_TAG, msg);
    }

    public static void i(String msg) {
        i(DEF_TAG, msg);
    }

    public static void w(String msg) {
        w(DEF_TAG, msg);
    }

    public static void e(String msg) {
        e(DEF_TAG, msg);
    }

    public static void e(Throwable e) {
        e(DEF_TAG, e);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    /**
     * The two strings are joined with no separator: ("Net", "code=", "404") logs "code=404".
     */
    public static void d(String tag, String msg, String extra) {
        d(tag, msg + extra);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void w(String tag, Throwable e) {
        w(tag, stackOf(e));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, Throwable e) {
        e(tag, stackOf(e));
    }

    private static String stackOf(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Each line is the timestamp, then "level/tag: msg", such as "W/Net: timeout"; output is
     * buffered and reaches the file only on flush, a full buffer or close.
     */
    private static synchronized void write(String level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg);
            writer.newLine();
        } catch (IOException e) {
            // After an I/O error the writer is dropped, so later lines go to logcat only.
            closeWriter();
        }
    }

    /**
     * The crash handler and zipFile call this so that buffered lines are on disk before the file
     * is read.
     */
    public static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                closeWriter();
            }
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    private static File[] stackFiles() {
        if (MYLOG_PATH_SDCARD_DIR == null) {
            return new File[0];
        }
        File[] files = new File(MYLOG_PATH_SDCARD_DIR).listFiles((dir, name) -> name.startsWith(stackPrefix));
        // listFiles gives null when the directory is missing or unreadable; an empty array lets
        // callers loop without checks.
        return files == null ? new File[0] : files;
    }

    public static boolean containsStackFile() {
        return stackFiles().length > 0;
    }

    /**
     * Only checks that a zip from an earlier zipFile is still on disk, not what it holds.
     */
    public static boolean containsZipStackFile() {
        return MYLOG_PATH_SDCARD_DIR != null && new File(MYLOG_PATH_SDCARD_DIR, ZIP_FILE).exists();
    }

    /**
     * Zips the crash stack files, and the current log when isZipCurLog, into one file; with none
     * of them there is nothing to zip and no file is written.
     */
    public static synchronized boolean zipFile(boolean isZipCurLog) {
        if (MYLOG_PATH_SDCARD_DIR == null) {
            return false;
        }
        // Puts lines still in the buffer into gensee.log before it is copied.
        flush();
        File zip = new File(MYLOG_PATH_SDCARD_DIR, ZIP_FILE);
        File log = new File(MYLOG_PATH_SDCARD_DIR, LOG_FILE);
        // Example: no stack files and isZipCurLog false returns false here and leaves any earlier
        // zip as it was.
        if (stackFiles().length == 0 && !(isZipCurLog && log.exists())) {
            return false;
        }
        // Opening the stream truncates an earlier zip, so it holds only the files of this call.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : stackFiles()) {
                addToZip(out, f);
            }
            if (isZipCurLog && log.exists()) {
                addToZip(out, log);
            }
            return true;
        } catch (IOException e) {
            w(DEF_TAG, "zipFile " + e);
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File f) throws IOException {
        out.putNextEntry(new ZipEntry(f.getName()));
        try (InputStream in = new FileInputStream(f)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Uploads the log zip with the settings kept in LogProperty. Returns 200 once the server has
     * it, or -1 when there is no upload address, nothing to send or the upload failed.
     */
    public static int reportDiagonse(Context context, String desc, ServiceType serviceType, boolean bOnlyReportStack) {
        // Without the address map the call ends before any zip is built.
        Map<String, String> urls = LogProperty.getIns().getUrls(context);
        if (urls == null) {
            return -1;
        }
        Map<String, String> properties = LogProperty.getIns().getPropertyList(context);
        properties.put("servicetype", String.valueOf(serviceType));
        // A stack-only report leaves the current log out; a full report zips it again.
        String ret = reportDiagonse(urls.get(LogProperty.LOG_UPLOAD_URL), urls.get(LogProperty.LOG_NOTIFY_URL),
                properties, LogProperty.getIns().getTextList(desc), bOnlyReportStack, !bOnlyReportStack);
        // Every failure of the inner method is null, so any non-null answer, even an empty one,
        // counts as 200.
        return ret == null ? -1 : HttpURLConnection.HTTP_OK;
    }

    /**
     * Posts the zipped logs as multipart form data to uploadUrl, with the properties and texts as
     * fields. Returns the server's answer, or null when nothing was sent or the server refused it.
     * The stack files are removed once the server has them.
     */
    public static String reportDiagonse(String uploadUrl, String webApiUrl, Map<String, String> propertyList,
                                        Map<String, String> textList, boolean bOnlyReportStack, boolean isZipCurLog) {
        // With bOnlyReportStack, nothing is sent unless stack files or an earlier zip exist.
        if (StringUtil.isEmpty(uploadUrl) || (bOnlyReportStack && !containsStackFile() && !containsZipStackFile())) {
            return null;
        }
        // An earlier zip is reused unless the current log must be added; when no zip can be built,
        // opening it below throws and the call returns null.
        if (!containsZipStackFile() || isZipCurLog) {
            zipFile(isZipCurLog);
        }
        File zip = new File(MYLOG_PATH_SDCARD_DIR, ZIP_FILE);
        String boundary = "----gslog" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            // 15 s to connect and 30 s per read, so a silent server ends the call with an
            // IOException caught below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Body order: the property fields, the text fields, the optional webapiurl field, the
            // zip as the "file" part, then the closing boundary.
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                writeFields(out, boundary, propertyList);
                writeFields(out, boundary, textList);
                if (webApiUrl != null) {
                    writeField(out, boundary, "webapiurl", webApiUrl);
                }
                // The blank line after the headers separates them from the raw zip bytes.
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + ZIP_FILE + "\"\r\nContent-Type: application/zip\r\n\r\n");
                try (InputStream in = new FileInputStream(zip)) {
                    copy(in, out);
                }
                out.writeBytes("\r\n--" + boundary + "--\r\n");
            }
            // getResponseCode sends the body and waits for the status; any code other than 200
            // keeps the files for a later try.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Deleting only after a 200 keeps crash data on disk when an upload fails.
            for (File f : stackFiles()) {
                f.delete();
            }
            zip.delete();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, answer);
            }
            return answer.toString("UTF-8");
        } catch (IOException e) {
            w(DEF_TAG, "reportDiagonse " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeFields(DataOutputStream out, String boundary, Map<String, String> fields) throws IOException {
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                writeField(out, boundary, e.getKey(), e.getValue());
            }
        }
    }

    /**
     * writeBytes keeps only the low byte of each char, which suits the ASCII header, while the
     * value goes through UTF-8 so non-ASCII text survives.
     */
    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(String.valueOf(value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }
}
