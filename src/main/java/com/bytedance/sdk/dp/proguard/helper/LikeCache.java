/*
 * Keeps per-id bit flags for like, comment and share in memory and mirrors them to a
 * Base64-encoded cache file in the SDK cache directory. The singleton's constructor queues an
 * asynchronous load on the TaskRunner. Each flag change queues an asynchronous rewrite of the
 * whole file through scheduleSave, which lets one write run at a time and counts requests that
 * arrive meanwhile. A separate map of liked video ids lives only in memory. Until the load task
 * has run, lookups do not see flags saved in earlier sessions.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.task.Task;
import com.bytedance.sdk.dp.proguard.task.TaskRunner;
import com.bytedance.sdk.dp.utils.FileUtil;
import com.bytedance.sdk.dp.utils.IOUtil;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class LikeCache {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * object visible to other threads.
     */
    private static volatile LikeCache instance;
    
    /**
     * Maps a decimal video id to a liked mark. It is set by markLiked and is never written to the
     * cache file.
     */
    private final Map<String, Boolean> likeStatus;
    /**
     * Maps a decimal id to a bit set of flags: bit 3 is like, bit 2 is comment and bit 1 is share,
     * as used by the public add and has methods. Only this map is loaded from and saved to the
     * file.
     */
    private final Map<String, Integer> likeCounts;
    
    /**
     * True while a save task is writing the file; scheduleSave checks it so that a second writer
     * does not start.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Counts save requests that arrived while a write was running; each one causes one more save
     * after the current write ends.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    private final File cacheFile;
    
    private LikeCache() {
        this.likeStatus = new ConcurrentHashMap<>();
        this.likeCounts = new ConcurrentHashMap<>();
        File cacheDir = FileUtil.getCacheDir(InnerManager.getContext());
        this.cacheFile = new File(cacheDir, "like_status.cache");
        // The load is queued rather than run here, so the constructor returns at once and
        // likeCounts fills in later on a TaskRunner thread.
        loadCacheAsync();
    }
    
    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * caches and queuing two loads.
     */
    public static LikeCache getInstance() {
        if (instance == null) {
            synchronized (LikeCache.class) {
                if (instance == null) {
                    instance = new LikeCache();
                }
            }
        }
        return instance;
    }
    
    private void loadCacheAsync() {
        TaskRunner.getInstance().execute(new Task() {
            @Override
            public void run() {
                File file = cacheFile;
                // A missing file happens before anything has been saved; the maps then simply
                // start empty.
                if (file == null || !file.exists()) {
                    LG.d("LikeCache", "like cache init error: file null");
                } else {
                    loadFromFile();
                }
            }
        });
    }
    
    /**
     * Reads the file as Base64 text and decodes it, expecting three version digits followed by a
     * JSON array of "id_flags" strings, for example 100["123_10"] for id 123 with like and share
     * set. Only version 100 is parsed; other versions are read and ignored. Any exception aborts
     * the load and is only logged, and the stream is closed in every case.
     */
    private void loadFromFile() {
        FileInputStream inputStream = null;
        
        try {
            inputStream = new FileInputStream(cacheFile);
            String content = FileUtil.readString(inputStream);
            
            byte[] decoded = Base64.decode(content, Base64.DEFAULT);
            String decodedText = new String(decoded);
            
            // Fewer than three characters cannot hold the version prefix, so the load stops with
            // nothing added.
            if (TextUtils.isEmpty(decodedText) || decodedText.length() < 3) {
                LG.d("LikeCache", "like cache load1");
                return;
            }
            
            // the first three characters hold the format version
            String versionText = decodedText.substring(0, 3);
            // A non-numeric prefix throws NumberFormatException here, which the outer catch logs.
            int version = Integer.parseInt(versionText);
            String payload = decodedText.substring(3);
            if (TextUtils.isEmpty(payload)) {
                LG.d("LikeCache", "like cache load2");
                return;
            }
            
            LG.d("LikeCache", "like cache: ".concat(payload));
            
            if (version == 100) {
                JSONArray array = JSON.buildArr(payload);
                
                if (array != null && array.length() != 0) {
                    int count = 0;
                    
                    // Each entry is parsed on its own, so a malformed one is skipped by the inner
                    // catch without stopping the rest.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            String item = array.getString(i);
                            // "123_10" splits into "123" and "10"; any parts after the second are
                            // ignored.
                            String[] split = item.split("_");
                            
                            if (split != null && split.length >= 2) {
                                String key = split[0];
                                int flags = Integer.parseInt(split[1]);
                                
                                // Entries with an empty id or no flags set (zero or negative) are
                                // dropped, matching what saveToFile writes.
                                if (!TextUtils.isEmpty(key) && flags > 0) {
                                    likeCounts.put(key, flags);
                                    count++;
                                    
                                    // count is raised before this check, so the loop stops after
                                    // 5001 accepted entries.
                                    if (count > 5000) {
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LG.d("LikeCache", "like cache init error: ", e);
        } finally {
            IOUtil.closeIOQuietly(new Closeable[]{inputStream});
        }
    }
    
    /**
     * Requests an asynchronous rewrite of the file. While a write is in progress, the request is
     * only counted. Otherwise a task is queued that sets refreshing, writes, clears refreshing
     * and, if requests were counted, uses one of them to schedule the next write. Changes made
     * during a write therefore still reach the file.
     */
    private void scheduleSave() {
        if (this.refreshing.get()) {
            // A negative count is reset to zero before counting, so the counter starts from a
            // non-negative base.
            if (this.pendingCount.get() < 0) {
                this.pendingCount.set(0);
            }
            this.pendingCount.incrementAndGet();
        } else {
            TaskRunner.getInstance().execute(new Task() {
                @Override
                public void run() {
                    // Checked again inside the task, because another queued task may have started
                    // writing after this one was queued.
                    if (refreshing.get()) {
                        return;
                    }
                    refreshing.set(true);
                    saveToFile();
                    refreshing.set(false);
                    
                    // Each pending request triggers one further full rewrite in turn; with two
                    // pending, two more writes follow one after the other.
                    if (pendingCount.get() > 0) {
                        pendingCount.decrementAndGet();
                        scheduleSave();
                    }
                }
            });
        }
    }
    
    /**
     * Rewrites the whole file from likeCounts as Base64 of "100" followed by a JSON array of
     * "id_flags" strings. An empty map leaves the file untouched, while a map whose entries all
     * have no flags deletes it. Errors are logged, and the writer is closed in the finally block.
     */
    private void saveToFile() {
        FileWriter fileWriter = null;
        
        try {
            if (likeCounts.isEmpty()) {
                return;
            }
            
            JSONArray array = JSON.buildArr();
            
            // Iterating a ConcurrentHashMap tolerates updates from other threads during the loop;
            // such an update may or may not appear in this write.
            for (Object entry : likeCounts.entrySet()) {
                Map.Entry<String, Integer> typedEntry =
                        (Map.Entry<String, Integer>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class,
                                "com.byted.dpsdksp");
                if (typedEntry != null) {
                    String key = (String) ZeusTransformUtils.preCheckCast(typedEntry.getKey(), String.class,
                            "com.byted.dpsdksp");
                    int intValue = (Integer) ZeusTransformUtils.preCheckCast(typedEntry.getValue(), Integer.class,
                            "com.byted.dpsdksp");
                    
                    // Ids whose flags were all cleared (value 0) are left out, so removing the
                    // last flag drops the id from the file.
                    if (!TextUtils.isEmpty(key) && intValue > 0) {
                        array.put(key + "_" + intValue);
                    }
                }
            }
            
            String plainText = null;
            
            if (array.length() > 0) {
                // The "100" prefix is the only version that loadFromFile parses.
                plainText = "100" + array.toString();
            } else if (cacheFile.exists()) {
                cacheFile.delete();
            }
            
            if (!TextUtils.isEmpty(plainText)) {
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                }
                
                String encoded = Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT);
                // A FileWriter opened without append replaces the previous contents.
                fileWriter = new FileWriter(cacheFile);
                fileWriter.write(encoded);
                fileWriter.flush();
            }
        } catch (Throwable e) {
            LG.d("LikeCache", "like cache refresh error: ", e);
        } finally {
            IOUtil.closeIOQuietly(new Closeable[]{fileWriter});
        }
    }
    
    /**
     * Sets bit 3 (value 8) for the id; ids of zero or below are ignored, as in every public method
     * here.
     */
    public void addLikeFlag(long id) {
        if (id > 0) {
            updateFlag(true, String.valueOf(id), 3);
        }
    }
    
    public boolean hasLikeFlag(long id) {
        if (id > 0) {
            return hasFlag(String.valueOf(id), 3);
        }
        return false;
    }
    
    /**
     * Sets bit 2 (value 4); the remove method below clears the same bit.
     */
    public void addCommentFlag(long id) {
        if (id > 0) {
            updateFlag(true, String.valueOf(id), 2);
        }
    }
    
    public void removeCommentFlag(long id) {
        if (id > 0) {
            updateFlag(false, String.valueOf(id), 2);
        }
    }
    
    public boolean hasCommentFlag(long id) {
        if (id > 0) {
            return hasFlag(String.valueOf(id), 2);
        }
        return false;
    }
    
    /**
     * Sets bit 1 (value 2). With like also set, the stored value is 8 | 2 = 10.
     */
    public void addShareFlag(long id) {
        if (id > 0) {
            updateFlag(true, String.valueOf(id), 1);
        }
    }
    
    public void removeShareFlag(long id) {
        if (id > 0) {
            updateFlag(false, String.valueOf(id), 1);
        }
    }
    
    public boolean hasShareFlag(long id) {
        if (id > 0) {
            return hasFlag(String.valueOf(id), 1);
        }
        return false;
    }
    
    /**
     * The mark is kept only in memory and is lost when the process ends, because saveToFile writes
     * likeCounts alone.
     */
    public void markLiked(long videoId) {
        if (videoId > 0) {
            likeStatus.put(videoId + "", true);
        }
    }
    
    /**
     * A missing key gives null and therefore false.
     */
    public boolean isMarkedLiked(long videoId) {
        if (videoId > 0) {
            Boolean bool = (Boolean) ZeusTransformUtils.preCheckCast(likeStatus.get(videoId + ""), Boolean.class,
                    "com.byted.dpsdksp");
            
            if (bool != null && bool) {
                return true;
            }
        }
        return false;
    }
    
    public void unmarkLiked(long videoId) {
        if (videoId > 0) {
            likeStatus.remove(videoId + "");
        }
    }
    
    /**
     * When adding, a new entry is created at 0 and the bit is then set, so addLikeFlag on a new id
     * stores 0 | 8 = 8. Removing touches only existing ids and keeps the entry even when its value
     * drops to 0; saveToFile then omits it. Each change queues a save, and any exception is
     * swallowed.
     */
    private void updateFlag(boolean add, String key, int flag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        
        try {
            if (add) {
                if (!likeCounts.containsKey(key)) {
                    likeCounts.put(key, 0);
                }
                
                int i = (Integer) ZeusTransformUtils.preCheckCast(likeCounts.get(key), Integer.class, "com.byted.dpsdksp");
                likeCounts.put(key, BitOps.setBit(i, flag));
                scheduleSave();
            } else if (likeCounts.containsKey(key)) {
                int current = (Integer) ZeusTransformUtils.preCheckCast(likeCounts.get(key), Integer.class, "com.byted.dpsdksp");
                likeCounts.put(key, BitOps.clearBit(current, flag));
                scheduleSave();
            }
        } catch (Throwable ignored) {
        }
    }
    
    /**
     * Returns false for unknown ids and on any exception.
     */
    private boolean hasFlag(String key, int flag) {
        try {
            if (!TextUtils.isEmpty(key) && likeCounts.containsKey(key)) {
                int i = (Integer) ZeusTransformUtils.preCheckCast(likeCounts.get(key), Integer.class, "com.byted.dpsdksp");
                return BitOps.testBit(i, flag);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
    
    /**
     * These helpers work on an int, so pos must be 0 to 31; Java masks shift counts to five bits,
     * so pos 32 would act like pos 0.
     */
    public static final class BitOps {
        public static int setBit(int flags, int pos) {
            // Example: setBit(2, 3) = 2 | 8 = 10.
            return flags | (1 << pos);
        }
        
        public static int clearBit(int flags, int pos) {
            // Example: clearBit(10, 1) = 10 & ~2 = 8.
            return flags & ~(1 << pos);
        }
        
        public static boolean testBit(int flags, int pos) {
            return (flags & (1 << pos)) != 0;
        }
    }
}
