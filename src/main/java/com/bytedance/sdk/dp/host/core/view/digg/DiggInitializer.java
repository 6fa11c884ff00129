/*
 * Registers, once per process, the listener that MultiDiggResManager delegates to, then
 * initializes the manager with the context from InnerManager. The listener turns digg and emoji on
 * and autoplay off, and sets a 500 ms delay. It ignores count changes and reset. On
 * notifyEmojiData it appends five bundled emoji drawables and leaves the level and word maps
 * untouched.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiggInitializer {

    /**
     * Set only after both setListener and init return, so an exception in either leaves it false
     * and the next call tries again.
     */
    private static AtomicBoolean registered = new AtomicBoolean(false);

    public static void initDiggRes() {
        if (registered.get()) {
            return;
        }
        MultiDiggResManager.getInstance().setListener(new DiggListener() {
            @Override
            public void notifyEmojiData(List<Integer> emojiResIds, Map<Integer, Integer> levelResIds, Map<Integer, Integer> wordResIds) {
                emojiResIds = (List<Integer>) ZeusTransformUtils.wrapperContextForParams(emojiResIds, List.class, "com.byted.dpsdksp");
                levelResIds = (Map<Integer, Integer>) ZeusTransformUtils.wrapperContextForParams(levelResIds, Map.class, "com.byted.dpsdksp");
                wordResIds = (Map<Integer, Integer>) ZeusTransformUtils.wrapperContextForParams(wordResIds, Map.class, "com.byted.dpsdksp");
                // Only the emoji list is filled. With empty level and word maps,
                // DiggDrawableProvider takes its no-level branch, and its number fallback finds no
                // digit ids.
                emojiResIds.add(ZeusTransformUtils.mapRes(R.drawable.ttdp_emoji_28, "drawable", "ttdp_emoji_28"));
                emojiResIds.add(ZeusTransformUtils.mapRes(R.drawable.ttdp_emoji_52, "drawable", "ttdp_emoji_52"));
                emojiResIds.add(ZeusTransformUtils.mapRes(R.drawable.ttdp_emoji_65, "drawable", "ttdp_emoji_65"));
                emojiResIds.add(ZeusTransformUtils.mapRes(R.drawable.ttdp_emoji_96, "drawable", "ttdp_emoji_96"));
                emojiResIds.add(ZeusTransformUtils.mapRes(R.drawable.ttdp_emoji_106, "drawable", "ttdp_emoji_106"));
            }

            @Override
            public void notifyCountChanged(int clickCount) {

            }

            @Override
            public boolean isDiggEnabled() {
                return true;
            }

            @Override
            public boolean isEmojiEnabled() {
                return true;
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
                return 500;
            }
        });
        MultiDiggResManager.getInstance().init(InnerManager.getContext());
        registered.set(true);
    }

}
