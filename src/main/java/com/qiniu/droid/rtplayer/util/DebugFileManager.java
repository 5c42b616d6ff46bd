/*
 * Copies logcat output for this process into rotating files on a background thread. init picks the
 * directory, records the pid and starts the thread; setEnabled turns copying on or off and wakes
 * the thread; release ends it. The thread wakes at least once a second. While enabled, it runs one
 * logcat session, writes matching lines into files of up to MAX_LOG_FILE_SIZE each, and keeps at
 * most maxFiles of them.
 */
package com.qiniu.droid.rtplayer.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DebugFileManager {

    /**
     * Orders files oldest first by last-modified time, so the front of the sorted list is what
     * trimming deletes; it never returns 0.
     */
    private class FileAgeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareModified((File) o1, (File) o2);
        }

        public int compareModified(File o1, File o2) {
            long time1 = o1.lastModified();
            long time2 = o2.lastModified();
            return time1 < time2 ? -1 : 1;
        }
    }

    private class DumpThread extends Thread {
        DumpThread() {
            super();
        }

        @Override
        public void run() {
            // Each pass waits up to one second, or until setEnabled or release notifies the lock,
            // then rechecks the flags; an interrupt is only printed and the loop goes on.
            while (!stopped) {
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // dumpLogcat blocks here until its read loop ends, so the wait loop runs only
                // between logcat sessions or while copying is off.
                if (enabled) {
                    dumpLogcat();
                }
            }
            PlayerLog.info("release");
        }

        void dumpLogcat() {
            Process process = null;
            BufferedReader bufferedReader = null;
            FileOutputStream fileOutputStream = null;
            try {
                process = Runtime.getRuntime().exec("logcat -v time thread | grep \\\"(\" + mPID + \")\\\"\"");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                File outputFile = null;
                File logDirectory = new File(logDir);
                if (!logDirectory.exists()) {
                    logDirectory.mkdir();
                }
                String line;
                // Reading stops when logcat ends, or at the next line after enabled turns false or
                // stopped turns true; readLine blocks until a line arrives.
                while ((line = bufferedReader.readLine()) != null && enabled && !stopped) {
                    if (line.length() == 0) {
                        continue;
                    }

                    // A new file is opened for the first line and whenever the current file
                    // reaches the size cap. Length is checked before writing, so a file can exceed
                    // the cap by up to one line.
                    if (outputFile == null || outputFile.length() >= MAX_LOG_FILE_SIZE) {
                        // File names use month-day-hour-minute-second, so they have one-second
                        // resolution.
                        outputFile = new File(logDirectory, fileNameFormat.format(new Date()) + ".log");
                        PlayerLog.info("init, log file path: " + outputFile.getAbsolutePath());
                        fileOutputStream = new FileOutputStream(outputFile);

                        // The listing includes the file just opened, which is the newest, so
                        // trimming removes only older files; for example, with maxFiles 3 and 5
                        // files present, the 2 oldest are deleted.
                        File[] oldFiles = logDirectory.listFiles();
                        List<File> files = Arrays.asList(oldFiles);
                        Collections.sort(files, new FileAgeComparator());
                        if (oldFiles.length > maxFiles) {
                            int deleteCount = oldFiles.length - maxFiles;
                            for (int i = 0; i < deleteCount; i++) {
                                files.get(i).delete();
                            }
                        }
                    }

                    // The pid is matched as a substring anywhere in the line, so pid 1234 keeps
                    // every line that contains 1234.
                    if (line.contains(Integer.toString(pid))) {
                        fileOutputStream.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                PlayerLog.error("Error on dumping log: " + e.getMessage());
            } finally {
                // Destroying the logcat process ends its output so nothing keeps running after the
                // session; this runs on every exit path, including after disable.
                if (process != null) {
                    process.destroy();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        PlayerLog.error("error: " + e.getMessage());
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        PlayerLog.error("error: " + e.getMessage());
                    }
                }
                PlayerLog.info("stop.");
            }
        }
    }

    /**
     * Shared by all instances; the pattern gives month-day-hour-minute-second names.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("MM-dd-HH-mm-ss");

    /**
     * The upper bound on log files kept in the directory, counting the one being written.
     */
    private int maxFiles = 3;

    private String logDir;
    private Context context;
    private boolean enabled;
    private boolean stopped;

    private DumpThread dumpThread;

    private int pid;
    private final Object lock = new Object();

    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes per file before rotation.
     */
    private static final long MAX_LOG_FILE_SIZE = 3 * 1024 * 1024;

    /**
     * A null context returns before any field is set or the thread is started. Copying stays off
     * until setEnabled(true), since enabled starts false.
     */
    public void init(Context ctx) {
        if (ctx == null) {
            PlayerLog.error("Error: context is null!");
            return;
        }

        // The application context is kept rather than the caller's context, so an Activity passed
        // in is not retained.
        this.context = ctx.getApplicationContext();
        this.pid = android.os.Process.myPid();
        // External app storage is used only when it is mounted and getExternalFilesDir returns a
        // directory; otherwise the internal files directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && context.getExternalFilesDir(null) != null) {
            logDir = context.getExternalFilesDir(null).getPath() + File.separator + "QNRTPlayerLog";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "QNRTPlayerLog";
        }
        dumpThread = new DumpThread();
        dumpThread.start();
        PlayerLog.info("Log file directory: " + logDir);
    }

    /**
     * The flag is set before notify, so the woken thread sees the new value on its next check.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
        synchronized (lock) {
            lock.notify();
        }
        PlayerLog.info("Log file is " + (enabled ? "enabled" : "disabled"));
    }

    /**
     * Clearing enabled as well lets a running dumpLogcat leave its read loop after the next line;
     * the notify then ends the wait, so the thread exits.
     */
    public void release() {
        enabled = false;
        stopped = true;

        synchronized (lock) {
            lock.notify();
        }
    }
}
