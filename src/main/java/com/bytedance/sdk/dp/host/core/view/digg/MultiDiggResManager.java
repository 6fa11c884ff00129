/*
 * Process-wide holder for downloaded multi-digg images and for the listener that decides whether
 * the feature is on. init stores the application context and creates empty path tables. Each image
 * getter then calls loadResources, which, when resInfo names a resource set whose time window
 * contains the current time, scans that set's number, text and face folders under the app's files
 * directory. Getters turn paths into drawables through a weak cache and return null when the
 * needed set is incomplete; DiggDrawableProvider treats that null as the cue to use bundled
 * resources. The other public methods forward to the listener.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class MultiDiggResManager {

    private static final String RES_PATH_NUMBER = "number";
    private static final String RES_PATH_TEXT = "text";
    private static final String RES_PATH_FACE = "face";
    private static final int DEFAULT_LEVEL_1 = 1;
    private static final int DEFAULT_LEVEL_2 = 20;
    private static final int DEFAULT_LEVEL_3 = 40;

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile MultiDiggResManager instance;
    // digg counts from which the word level images 1..3 are shown
    private static final int[] LEVEL_THRESHOLDS = {2, 21, 41};
    /**
     * Root folder for downloaded sets; each set lives in a subfolder named after its resId.
     */
    private File resDir;
    private Context context;
    private float density;
    /**
     * Keyed by absolute file path. A hit is reused only while its bitmap is present and not
     * recycled; otherwise the file is decoded again and the entry replaced.
     */
    private WeakHashMap<String, Drawable> drawableCache;
    private List<String> faceFiles;
    /**
     * Maps a threshold from LEVEL_THRESHOLDS to its word image path; it holds all three or is
     * empty.
     */
    private HashMap<Integer, String> wordLevelPaths;
    /**
     * Maps each digit 0 to 9 to its image path; it holds all ten or is empty.
     */
    private HashMap<Integer, String> numberPaths;
    /**
     * Describes the active downloaded set; loadResources does nothing while it is null.
     */
    private ResInfo resInfo;
    private volatile boolean pending = false;
    /**
     * Becomes true once at least one face image is found. After that, loadResources returns at
     * once, so files added to disk later are not picked up.
     */
    private volatile boolean resLoaded = false;
    private volatile boolean inited = false;
    /**
     * Default in effect until setListener supplies another. It reports the feature and emoji as
     * off and adds no ids, so MultiDiggAttacher attaches nothing and DiggDrawableProvider gets no
     * bundled ids.
     */
    private DiggListener listener = new DiggListener() {
        @Override
        public void notifyCountChanged(int clickCount) {
        }

        @Override
        public void notifyEmojiData(List<Integer> emojiResIds, Map<Integer, Integer> levelResIds, Map<Integer, Integer> wordResIds) {
            emojiResIds = (List<Integer>) ZeusTransformUtils.wrapperContextForParams(emojiResIds, List.class, "com.byted.dpsdksp");
            levelResIds = (Map<Integer, Integer>) ZeusTransformUtils.wrapperContextForParams(levelResIds, Map.class, "com.byted.dpsdksp");
            wordResIds = (Map<Integer, Integer>) ZeusTransformUtils.wrapperContextForParams(wordResIds, Map.class, "com.byted.dpsdksp");
        }

        @Override
        public boolean isDiggEnabled() {
            return false;
        }

        @Override
        public boolean isEmojiEnabled() {
            return false;
        }

        @Override
        public boolean isAutoPlay() {
            return false;
        }

        @Override
        public void reset() {
        }

        @Override
        public long getDelayMillis() {
            return 500L;
        }
    };

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from both creating one.
     */
    public static MultiDiggResManager getInstance() {
        if (instance == null) {
            synchronized (MultiDiggResManager.class) {
                if (instance == null) {
                    instance = new MultiDiggResManager();
                }
            }
        }
        return instance;
    }

    /**
     * Guarded by inited under the lock, so repeated calls keep the first context. The application
     * context is stored rather than the caller's, so an activity passed in is not retained. Must
     * run before the image getters, which use the tables, cache and folder created here.
     */
    public synchronized void init(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (inited) {
            return;
        }
        this.context = ZeusTransformUtils.wrapperContext(context.getApplicationContext(), "com.byted.dpsdksp");
        this.resDir = new File(this.context.getFilesDir(), "tt_multi_digg_res");
        density = ZeusTransformUtils.getResources(this.context, "com.byted.dpsdksp").getDisplayMetrics().density;
        this.drawableCache = new WeakHashMap<>();
        this.faceFiles = new ArrayList<>();
        this.wordLevelPaths = new HashMap<>();
        this.numberPaths = new HashMap<>();
        inited = true;
    }

    /**
     * Both bounds are exclusive and compared with System.currentTimeMillis; a null resInfo counts
     * as outside the window.
     */
    private boolean isInValidPeriod() {
        if (resInfo == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        return resInfo.endTime > currentTime && resInfo.startTime < currentTime;
    }

    /**
     * Skips the scan when a set is already loaded, when resInfo is null, when resId is negative,
     * or when the current time is outside the window. Otherwise it reads folder resDir/resId/ and
     * its number, text and face subfolders.
     */
    private void loadResources() {
        if (resLoaded || resInfo == null || resInfo.resId < 0 || !isInValidPeriod()) return;

        File resRootDir = new File(resDir, String.valueOf(resInfo.resId));
        File numResDir = new File(resRootDir, RES_PATH_NUMBER);
        if (numResDir.isDirectory()) {
            for (int i = 0; i < 10; i++) {
                File f = new File(numResDir, "multi_digg_num_" + i + ".png");
                if (f.exists() && f.length() > 0) {
                    numberPaths.put(i, f.getAbsolutePath());
                }
            }
            // All ten digits must be present and non-empty; one missing digit discards the whole
            // number set.
            if (numberPaths.size() < 10) {
                numberPaths.clear();
            }
        }

        File textResDir = new File(resRootDir, RES_PATH_TEXT);
        if (textResDir.isDirectory()) {
            for (int i = 1; i < 4; i++) {
                File f = new File(textResDir, "multi_digg_word_level_" + i + ".png");
                if (f.exists() && f.length() > 0) {
                    // Files 1, 2 and 3 are stored under keys 2, 21 and 41. A missing file clears
                    // the whole word set below.
                    wordLevelPaths.put(LEVEL_THRESHOLDS[i - 1], f.getAbsolutePath());
                }
            }
            if (wordLevelPaths.size() < 3) {
                wordLevelPaths.clear();
            }
        }

        File faceResDir = new File(resRootDir, RES_PATH_FACE);
        if (faceResDir.isDirectory()) {
            File[] list = faceResDir.listFiles();
            for (int i = 0; i < list.length; i++) {
                File f = list[i];
                // Any non-empty file whose name contains ".png" counts as a face image; there is
                // no fixed count.
                if (f.length() > 0 && f.getName().contains(".png")) {
                    faceFiles.add(f.getAbsolutePath());
                }
            }
        }
        // Without faces, the set is marked unusable with resId -1, so the early return in
        // loadResources stops any later rescan.
        if (faceFiles.size() == 0) {
            resInfo.resId = -1;
        }

        resLoaded = faceFiles.size() > 0;
    }

    /**
     * Returns null unless all ten digit images were found. Otherwise it returns one drawable per
     * decimal digit, and 0 or a negative number gives an empty list.
     */
    public List<Drawable> getNumberDrawables(int number) {
        loadResources();
        if (numberPaths == null || numberPaths.size() != 10) {
            return null;
        }
        List<Drawable> result = new ArrayList<>();
        // Digits are taken least significant first and inserted at the front: 47 yields 7, then 4,
        // and ends as [4, 7]. The same cached drawable object is reused for repeated digits.
        while (number > 0) {
            int n = number % 10;
            String path = (String) ZeusTransformUtils.preCheckCast(numberPaths.get(n), String.class, "com.byted.dpsdksp");
            try {
                Drawable cache = (Drawable) ZeusTransformUtils.preCheckCast(drawableCache.get(path), Drawable.class, "com.byted.dpsdksp");
                if (cache == null ||
                        ZeusTransformUtils.instanceOf(cache, BitmapDrawable.class) &&
                                (((BitmapDrawable) ZeusTransformUtils.preCheckCast(cache, BitmapDrawable.class, "com.byted.dpsdksp")).getBitmap() == null || ((BitmapDrawable) ZeusTransformUtils.preCheckCast(cache, BitmapDrawable.class, "com.byted.dpsdksp")).getBitmap().isRecycled())) {
                    cache = decodeDrawable(path);
                    drawableCache.put(path, cache);
                }
                result.add(0, cache);
            } catch (Resources.NotFoundException e) {
                // ignore
            }
            number /= 10;
        }
        return result;
    }

    /**
     * The table is never null after init. When it is empty, every lookup gives a null path and the
     * method returns null.
     */
    public Drawable getWordLevelDrawable(int number) {
        loadResources();
        if (wordLevelPaths == null) {
            return null;
        }
        String path = null;
        // Counts above 40 use key 41 (image 3), counts from 21 to 40 use key 21 (image 2), and
        // every count up to 20, including 0, uses key 2 (image 1). For example, 30 gives key 21.
        if (number > DEFAULT_LEVEL_3) {
            path = (String) ZeusTransformUtils.preCheckCast(wordLevelPaths.get(DEFAULT_LEVEL_3 + 1), String.class, "com.byted.dpsdksp");
        } else if (number > DEFAULT_LEVEL_2) {
            path = (String) ZeusTransformUtils.preCheckCast(wordLevelPaths.get(DEFAULT_LEVEL_2 + 1), String.class, "com.byted.dpsdksp");
        } else {
            path = (String) ZeusTransformUtils.preCheckCast(wordLevelPaths.get(DEFAULT_LEVEL_1 + 1), String.class, "com.byted.dpsdksp");
        }

        if (path != null) {
            try {
                Drawable cache = (Drawable) ZeusTransformUtils.preCheckCast(drawableCache.get(path), Drawable.class, "com.byted.dpsdksp");
                if (cache == null ||
                        ZeusTransformUtils.instanceOf(cache, BitmapDrawable.class) &&
                                (((BitmapDrawable) ZeusTransformUtils.preCheckCast(cache, BitmapDrawable.class, "com.byted.dpsdksp")).getBitmap() == null || ((BitmapDrawable) ZeusTransformUtils.preCheckCast(cache, BitmapDrawable.class, "com.byted.dpsdksp")).getBitmap().isRecycled())) {
                    cache = decodeDrawable(path);
                    drawableCache.put(path, cache);
                }
                return cache;
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }

    /**
     * Returns null when no face images were loaded, which sends DiggDrawableProvider to its
     * bundled emoji.
     */
    public List<Drawable> getRandomFaceDrawables(int number) {
        loadResources();
        if (faceFiles == null || faceFiles.isEmpty()) {
            return null;
        }
        List<Drawable> result = new ArrayList<>();
        Random random = new Random();
        // 10 images for a positive multiple of 10, otherwise 5, matching DiggDrawableProvider's
        // fallback.
        int list = (number > 0 && number % 10 == 0) ? 10 : 5;
        int fileCount = faceFiles.size();
        if (fileCount > 0) {
            for (int i = 0; i < list; i++) {
                int rand = random.nextInt(fileCount);
                try {
                    String path = (String) ZeusTransformUtils.preCheckCast(faceFiles.get(rand), String.class, "com.byted.dpsdksp");
                    Drawable drawable = (Drawable) ZeusTransformUtils.preCheckCast(drawableCache.get(path), Drawable.class, "com.byted.dpsdksp");
                    if (drawable == null ||
                            ZeusTransformUtils.instanceOf(drawable, BitmapDrawable.class) &&
                                    (((BitmapDrawable) ZeusTransformUtils.preCheckCast(drawable, BitmapDrawable.class, "com.byted.dpsdksp")).getBitmap() == null || ((BitmapDrawable) ZeusTransformUtils.preCheckCast(drawable, BitmapDrawable.class, "com.byted.dpsdksp")).getBitmap().isRecycled())) {
                        drawable = decodeDrawable(path);
                        drawableCache.put(path, drawable);
                    }
                    // Picks are random with repeats. A repeated path adds the same cached drawable
                    // object more than once.
                    result.add(drawable);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return result;
    }

    /**
     * Setting the source, screen and target densities all to the screen's densityDpi means
     * BitmapFactory applies no scaling. If the file cannot be decoded, the bitmap is null; the
     * resulting drawable then fails the cache check and is decoded again on the next request.
     */
    private Drawable decodeDrawable(String path) {
        DisplayMetrics metrics = ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getDisplayMetrics();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = metrics.densityDpi;
        opts.inScreenDensity = metrics.densityDpi;
        opts.inTargetDensity = metrics.densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return new BitmapDrawable(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp"), bitmap).mutate();
    }

    /**
     * A null listener is ignored, so the current one, at first the disabled default, stays in
     * place.
     */
    public void setListener(DiggListener listener) {
        listener = (DiggListener) ZeusTransformUtils.wrapperContextForParams(listener, DiggListener.class, "com.byted.dpsdksp");
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * listener starts non-null and setListener never stores null, so the fallback values here and
     * in the methods below match the default listener.
     */
    public boolean isDiggEnabled() {
        if (listener != null) {
            return listener.isDiggEnabled();
        }
        return false;
    }

    public boolean isEmojiEnabled() {
        if (listener != null) {
            return listener.isEmojiEnabled();
        }
        return false;
    }

    public void notifyEmojiData(List<Integer> emojiResIds, Map<Integer, Integer> levelResIds, Map<Integer, Integer> wordResIds) {
        emojiResIds = (List<Integer>) ZeusTransformUtils.wrapperContextForParams(emojiResIds, List.class, "com.byted.dpsdksp");
        levelResIds = (Map<Integer, Integer>) ZeusTransformUtils.wrapperContextForParams(levelResIds, Map.class, "com.byted.dpsdksp");
        wordResIds = (Map<Integer, Integer>) ZeusTransformUtils.wrapperContextForParams(wordResIds, Map.class, "com.byted.dpsdksp");
        if (listener != null) {
            listener.notifyEmojiData(emojiResIds, levelResIds, wordResIds);
        }
    }

    public void notifyCountChanged(int clickCount) {
        if (listener != null) {
            listener.notifyCountChanged(clickCount);
        }
    }

    public boolean isAutoPlay() {
        if (listener != null) {
            return listener.isAutoPlay();
        }
        return false;
    }

    public void reset() {
        if (listener != null) {
            listener.reset();
        }
    }

    public long getDelayMillis() {
        if (listener != null) {
            return listener.getDelayMillis();
        }
        return 500L;
    }

    /**
     * resId names the set's subfolder, and a negative value disables it. startTime and endTime are
     * epoch milliseconds bounding, exclusively, when the set may be used.
     */
    public static class ResInfo implements Serializable {
        int resId;
        long startTime;
        long endTime;
    }

}
