package com.bytedance.sdk.dp.host.core.view.dislike;

import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.lang.ref.WeakReference;

/**
 * Keeps the dislike dialogs that are on screen: a dialog registers when shown and unregisters
 * when dismissed. Dialogs are held weakly.
 */
public class DialogTracker {
    private static volatile DialogTracker instance;

    private final List<WeakReference<DislikeDialog>> dialogs = new ArrayList<>();

    private DialogTracker() {
    }

    public static DialogTracker getInstance() {
        if (instance == null) {
            synchronized (DialogTracker.class) {
                if (instance == null) {
                    instance = new DialogTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the dialog once; a second show of the same dialog does not add it again.
     */
    public synchronized void register(DislikeDialog dialog) {
        if (dialog == null || indexOf(dialog) >= 0) {
            return;
        }
        dialogs.add(new WeakReference<>(dialog));
        LG.d("DialogTracker", "dialog shown, " + dialogs.size() + " on screen");
    }

    public synchronized void unregister(DislikeDialog dialog) {
        int index = indexOf(dialog);
        if (index >= 0) {
            dialogs.remove(index);
        }
    }

    /**
     * Drops collected entries on the way, so the list never grows with dead references.
     */
    private int indexOf(DislikeDialog dialog) {
        Iterator<WeakReference<DislikeDialog>> it = dialogs.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).get() == dialog) {
                return i;
            }
        }
        return -1;
    }
}
