package com.bytedance.sdk.dp.proguard.ad;

import android.text.TextUtils;

import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.proguard.event.AdLoadedEvent;
import com.bytedance.sdk.dp.proguard.feedad.AdFactory;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one ad layer of the feeds. A widget registers a slot (ad style, {@link AdConfig}, the host's
 * {@link IDPAdListener}) under the config's code id; the slot's loader comes from the
 * {@link AdProvider}. Preloaded ads wait in the slot's queue (an {@link AdLoadedEvent} tells that
 * one came) and are handed out one at a time, the queue refilling when it runs empty; a direct
 * load takes a waiting ad first. {@link #release} drops what a widget registered.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private static volatile AdManager instance;

    /** The host's ad listeners by code id, as the widgets registered them. */
    public final Map<String, IDPAdListener> listeners = new ConcurrentHashMap<>();

    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final AdProvider provider = new AdFactory();

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the widget (the config's widget hash) with the slot of the config's code id,
     * making the slot with the loader of the ad style on first use. A config without a code id or
     * a style the SDK does not serve makes no slot.
     */
    public synchronized void register(int adStyleType, AdConfig config, IDPAdListener listener) {
        if (config == null || TextUtils.isEmpty(config.getCodeId())) {
            LG.d(TAG, "no code id, no ad slot");
            return;
        }
        String codeId = config.getCodeId();
        Slot slot = slots.get(codeId);
        if (slot == null) {
            AdItem item = provider.createAd(config.isDraw(), adStyleType, config, listener);
            if (item == null) {
                LG.e(TAG, "ad style " + adStyleType + (config.isDraw() ? " (draw)" : "") + " not served, code id " + codeId);
                return;
            }
            slot = new Slot(codeId, item);
            slots.put(codeId, slot);
        }
        slot.widgets.add(config.getWidgetHash());
        if (listener != null) {
            listeners.put(codeId, listener);
        }
    }

    /**
     * Loads ads for the slot unless more than inUse ads wait already (inUse: those the caller has
     * counted on but not taken yet) or a load is on its way.
     */
    public void preload(AdConfig config, int inUse) {
        final Slot slot = slot(config);
        synchronized (this) {
            if (slot == null || slot.loading || slot.ads.size() > inUse) {
                return;
            }
            slot.loading = true;
        }
        slot.item.load(null, new AdItem.LoadListener() {
            @Override
            public void onAdLoaded(List<AdModel> ads) {
                synchronized (AdManager.this) {
                    slot.loading = false;
                    if (slots.get(slot.codeId) != slot) {
                        destroyAll(ads);
                        return;
                    }
                    if (ads != null) {
                        slot.ads.addAll(ads);
                    }
                }
                LG.d(TAG, "preloaded " + (ads == null ? 0 : ads.size()) + " ads, code id " + slot.codeId);
                if (ads != null && !ads.isEmpty()) {
                    new AdLoadedEvent(slot.codeId).send();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                synchronized (AdManager.this) {
                    slot.loading = false;
                }
                LG.e(TAG, "preload failed, code id " + slot.codeId + ": " + code + " " + message);
            }
        });
    }

    /**
     * Whether more than index ads wait in the slot (index: those already placed but not taken).
     */
    public synchronized boolean hasAd(AdConfig config, int index) {
        Slot slot = slot(config);
        return slot != null && slot.ads.size() > index;
    }

    /**
     * Takes the first waiting ad of the slot; null when none waits. A slot left empty loads again.
     */
    public AdModel getAd(AdConfig config) {
        AdModel ad;
        synchronized (this) {
            Slot slot = slot(config);
            ad = slot == null ? null : slot.ads.poll();
        }
        preload(config, 0);
        return ad;
    }

    /**
     * Gives the listener one ad: a waiting one at once, else one loaded for the request. A config
     * without a registered slot fails with code -1.
     */
    public void loadAd(AdConfig config, AdRequest request, AdItem.LoadListener listener) {
        Slot slot = slot(config);
        if (slot == null) {
            listener.onAdLoadFailed(-1, "no ad slot for code id " + (config == null ? null : config.getCodeId()));
            return;
        }
        AdModel ad = getAd(config);
        if (ad != null) {
            listener.onAdLoaded(Collections.singletonList(ad));
            return;
        }
        slot.item.load(request, listener);
    }

    /**
     * The ad param a feed request carries for the slot: its code id, or null when no slot is
     * registered for the config.
     */
    public String getAdParam(AdConfig config) {
        Slot slot = slot(config);
        return slot == null ? null : slot.codeId;
    }

    /**
     * Drops the widget from every slot it registered with; a slot left without widgets goes, with
     * its waiting ads and its host listener.
     */
    public synchronized void release(int widgetHash) {
        Iterator<Slot> it = slots.values().iterator();
        while (it.hasNext()) {
            Slot slot = it.next();
            if (slot.widgets.remove(widgetHash) && slot.widgets.isEmpty()) {
                it.remove();
                listeners.remove(slot.codeId);
                destroyAll(new ArrayList<>(slot.ads));
                slot.ads.clear();
            }
        }
    }

    private Slot slot(AdConfig config) {
        if (config == null || config.getCodeId() == null) {
            return null;
        }
        return slots.get(config.getCodeId());
    }

    private static void destroyAll(List<AdModel> ads) {
        if (ads == null) {
            return;
        }
        for (AdModel ad : ads) {
            ad.destroy();
        }
    }

    private static final class Slot {
        final String codeId;
        final AdItem item;
        final Set<Integer> widgets = new HashSet<>();
        final LinkedList<AdModel> ads = new LinkedList<>();
        boolean loading;

        Slot(String codeId, AdItem item) {
            this.codeId = codeId;
            this.item = item;
        }
    }
}
