package com.bytedance.sdk.dp.proguard.stats;

import android.content.Context;

import com.bytedance.sdk.dp.proguard.event.EventRecord;
import com.bytedance.sdk.dp.utils.LG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps events waiting for upload on disk, one file per log type in the app's files
 * ({@code dpsdk_events/<source>.log}, one JSON record a line, oldest first), so events survive until
 * the server has taken them. A type holds at most {@link #MAX_RECORDS}; past that the oldest go.
 * All stores of a process share one lock, as the buffer thread saves while the upload thread reads
 * and removes.
 */
public class EventStore {

    public static final int MAX_RECORDS = 1000;

    private static final String TAG = "EventStore";
    private static final Object LOCK = new Object();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File dir;

    private EventStore(File dir) {
        this.dir = dir;
    }

    public static EventStore create(Context context) {
        return new EventStore(new File(context.getFilesDir(), "dpsdk_events"));
    }

    /** Appends the records of a log type after those already kept. */
    public void save(String source, List<EventRecord> records) throws IOException, JSONException {
        synchronized (LOCK) {
            List<String> lines = readLines(source);
            for (EventRecord record : records) {
                lines.add(record.toJson().toString());
            }
            if (lines.size() > MAX_RECORDS) {
                LG.e(TAG, source + ": " + (lines.size() - MAX_RECORDS) + " oldest events dropped, store full");
                lines = new ArrayList<>(lines.subList(lines.size() - MAX_RECORDS, lines.size()));
            }
            writeLines(source, lines);
        }
    }

    /** Up to max of the oldest records of a log type; a line that does not read is left out. */
    public List<EventRecord> load(String source, int max) {
        List<EventRecord> records = new ArrayList<>();
        synchronized (LOCK) {
            for (String line : readLines(source)) {
                if (records.size() >= max) {
                    break;
                }
                try {
                    records.add(EventRecord.fromJson(new JSONObject(line)));
                } catch (JSONException e) {
                    LG.e(TAG, source + ": unreadable record skipped: " + line);
                }
            }
        }
        return records;
    }

    /** Removes the count oldest records of a log type (those {@link #load} gave first). */
    public void remove(String source, int count) throws IOException {
        synchronized (LOCK) {
            List<String> lines = readLines(source);
            int end = 0;
            int removed = 0;
            while (end < lines.size() && removed < count) {
                if (readable(lines.get(end))) {
                    removed++;
                }
                end++;
            }
            writeLines(source, new ArrayList<>(lines.subList(end, lines.size())));
        }
    }

    private static boolean readable(String line) {
        try {
            EventRecord.fromJson(new JSONObject(line));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private File file(String source) {
        return new File(dir, source.replaceAll("[^A-Za-z0-9_-]", "_") + ".log");
    }

    private List<String> readLines(String source) {
        List<String> lines = new ArrayList<>();
        File file = file(source);
        if (!file.isFile()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            LG.e(TAG, "read " + file + " failed", e);
        }
        return lines;
    }

    private void writeLines(String source, List<String> lines) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = file(source);
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot replace " + file);
        }
    }
}
