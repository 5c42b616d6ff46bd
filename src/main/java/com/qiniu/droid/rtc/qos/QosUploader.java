/*
 * Queues QoS reports for one room, keeps them in a private file and posts them over HTTP. init
 * must run first: it loads the persistent SDK id, creates the QosSessionComposer and reloads
 * reports saved by an earlier run. Events feed the composer through onEvent, and a finished
 * session becomes one JSON report in the shared reports list, which is guarded by lock. flush
 * posts a snapshot of the list on a background thread. Reports that were sent are then removed,
 * and the rest are written back to the file, one JSON object per line.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.HttpConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

class QosUploader {
    private final Object lock = new Object();
    private final String tag;
    private volatile boolean uploading = false;
    private volatile int itemCount;
    private final int sessionThreshold;
    private final int itemThreshold;

    private final String host;
    private final String fileName;
    private final String path;
    private Context context;
    private CopyOnWriteArrayList<JSONObject> reports;
    private String sdkId;

    private QosSessionComposer composer;

    private static boolean enabled = true;

    /**
     * sessionThreshold is the composer item count that closes a session into a report;
     * itemThreshold is the count of pending items, summed over all reports, that starts an upload.
     */
    QosUploader(String tag, String host, String path, String fileName, int sessionThreshold, int itemThreshold) {
        this.tag = tag;
        this.host = host;
        this.path = path;
        this.fileName = fileName;
        this.sessionThreshold = sessionThreshold;
        this.itemThreshold = itemThreshold;
    }

    /**
     * Returns false, and leaves composer and reports null, when context is null or uploading is
     * disabled; every later call checks isReady before it touches them.
     */
    boolean init(Context context, String roomName) {
        if (context == null) {
            Logging.e(tag, "Error: context is null!");
            return false;
        }
        this.context = context.getApplicationContext();
        if (isReady()) {
            loadSdkId();
            composer = new QosSessionComposer(this.context, sdkId, roomName);
            reports = new CopyOnWriteArrayList<>();
            restoreReports();
            return true;
        }
        return false;
    }

    void recordEvent(String eventId, String message, String pageId) {
        if (isReady()) {
            composer.setUserInfo(eventId, message, pageId);
        }
    }

    void recordStatus(String status) {
        if (isReady()) {
            composer.setSessionId(status);
        }
    }

    /**
     * The uploading check stops a second upload from starting while one is running. composeItem
     * runs first, so the session in progress goes out in the same batch.
     */
    synchronized void flush() {
        if (isReady() && !uploading) {
            itemCount = 0;
            composeItem();
            synchronized (lock) {
                // A copy is taken, so reports added while the upload thread runs stay in the list
                // for the next flush.
                final List<JSONObject> pending = new ArrayList<>(reports);
                if (pending.size() > 0) {
                    uploading = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                uploadBatch(pending);
                            } catch (Exception e) {
                                Logging.e(tag, e.getMessage());
                            }
                        }
                    }).start();
                }
            }
        }
    }

    private boolean isReady() {
        return enabled && (context != null);
    }

    synchronized void onEvent(QosEvent event) {
        if (isReady()) {
            composer.addEvent(event);
            // Leaving the room or uninitialising forces an upload, even when itemThreshold has not
            // been reached.
            maybeFlush(event.eventId == QosEventType.EVENT_UNINIT.getEventId() || event.eventId == QosEventType.EVENT_LEAVE_ROOM.getEventId());
        }
    }

    private void parseConfig(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.contains("sampleInterval")) {
                JSONObject jo;
                try {
                    jo = new JSONObject(str);
                    int interval = jo.optInt("sampleInterval", 10);
                } catch (JSONException e) {
                    Logging.e(tag, e.getMessage());
                }
            }
        }
    }

    /**
     * Posts the reports in order and stops at the first failure, because the reports after it
     * would be kept anyway. For example, with three reports where the second post fails, only the
     * first is removed; the second and third stay in the list and in the file.
     */
    private void uploadBatch(List<JSONObject> pending) {
        uploading = true;
        Logging.v(tag, "qos session size = " + pending.size());
        List<JSONObject> succeed = new ArrayList<>();
        for (JSONObject data : pending) {
            // Empty entries are skipped but never added to succeed, so they stay in the list.
            if (data == null || data.length() == 0) {
                continue;
            }
            String url = host + path;
            String body = data.toString();
            boolean isOk = postReport(url, body);
            Logging.v(tag, "uploadReport isOk = " + isOk + " post: " + body);
            if (!isOk) {
                break;
            }
            succeed.add(data);
        }
        saveRemaining(succeed);
        uploading = false;
    }

    private boolean postReport(String url, String body) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            Logging.e(tag, "something is null!");
            return false;
        }
        HttpConnection conn = new HttpConnection("POST", url, body);
        conn.setContentType("application/x-gzip");
        String response = conn.send(true);
        parseConfig(response);
        // Any non-null response body counts as success; the status code is not checked here.
        return (response != null);
    }

    /**
     * With null nothing is removed, so the whole list is just persisted. itemCount is recounted
     * from scratch: two reports with 3 and 5 "items" give 8. A report without an "items" array
     * adds nothing.
     */
    private void saveRemaining(List<JSONObject> uploaded) {
        final StringBuilder contents = new StringBuilder();
        synchronized (lock) {
            if (uploaded != null) {
                reports.removeAll(uploaded);
            }
            itemCount = 0;
            for (int i = 0; i < reports.size(); i++) {
                contents.append(reports.get(i).toString()).append("\n");
                try {
                    JSONArray items = reports.get(i).getJSONArray("items");
                    itemCount += items.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When no reports remain the file is deleted, so a restart does not reload reports that
        // were already sent.
        if (contents.length() > 0) {
            Logging.v(tag, "write: " + contents.toString());
            writeFile(contents.toString());
        } else {
            deleteFile();
        }
    }

    private synchronized void restoreReports() {
        reports = readReports();
    }

    private synchronized void deleteFile() {
        if (hasFile()) {
            File file = new File(context.getFilesDir().getPath() + "/" + fileName);
            file.delete();
        }
    }

    /**
     * Each line holds one report. A parse or read error ends the loop but keeps the reports parsed
     * before it.
     */
    private synchronized CopyOnWriteArrayList<JSONObject> readReports() {
        CopyOnWriteArrayList<JSONObject> list = new CopyOnWriteArrayList<>();
        File file = new File(context.getFilesDir().getPath() + "/" + fileName);
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    JSONObject jo = new JSONObject(line);
                    list.add(jo);
                }
            } catch (IOException | JSONException e) {
                Logging.e(tag, "Error on reading json file");
            }
        }
        Logging.d(tag, "recover data: " + list.size());
        return list;
    }

    /**
     * MODE_PRIVATE replaces the file, so the file always mirrors the whole current list.
     */
    private synchronized void writeFile(String json) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        } catch (IOException e) {
            Logging.e(tag, "Error on saving json data");
        }
    }

    private void composeItem() {
        synchronized (lock) {
            JSONObject item = composer.buildPayload();
            // The composer is reset only after a non-empty payload, so an empty session adds no
            // report.
            if (item != null && item.length() > 0) {
                reports.add(item);
                composer.reset();
            }
            Logging.v(tag, "composeItemData: " + reports);
        }
    }

    // Persists the current session once enough events are collected, and uploads when enough items are pending or on a forced event.
    private void maybeFlush(boolean forced) {
        // Closing the session and saving first updates itemCount, so the threshold test below sees
        // the new total.
        int size = composer.getItemCount();
        if (size >= sessionThreshold) {
            composeItem();
            saveRemaining(null);
        }
        // itemCount changes only in saveRemaining and flush, so events between two saves do not
        // raise it.
        if (itemCount >= itemThreshold || forced) {
            flush();
        }
    }

    private boolean hasFile() {
        return new File(context.getFilesDir().getPath() + "/" + fileName).exists();
    }

    private void loadSdkId() {
        // The id is generated once and stored in the "rtc_qos" preferences under SDK_ID, so it
        // stays the same across runs until the app data is cleared.
        if (TextUtils.isEmpty(sdkId)) {
            SharedPreferences mPrefs = context.getSharedPreferences(
                    "rtc_qos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            String id = mPrefs.getString("SDK_ID", null);
            if (id == null) {
                id = DeviceUtils.generateRequestId();
                editor.putString("SDK_ID", id);
                editor.apply();
            }
            sdkId = id;
        }
    }

}
