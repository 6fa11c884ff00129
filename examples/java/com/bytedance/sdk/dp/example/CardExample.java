/*
 * Loads one card or small component by name through the widget factory held by the service
 * registry, then shows or opens what came back. show picks the loader from the name and hands it a
 * shared callback, or a native-data listener for nativevideo, that stores the outcome in a
 * one-slot array. It then polls that slot while moving the main looper's clock. An element with a
 * view goes into the host's container; otherwise the first native item's detail is entered and the
 * started activity is printed. The SDK must already be started, since factory() looks the factory
 * up at each call.
 */
package com.bytedance.sdk.dp.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.DPWidgetVideoParams;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPElement;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPVideoCardListener;
import com.bytedance.sdk.dp.IDPWidgetFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start's cards and small components: loads the one named on the command line the way the widget
 * factory's loader line calls it, prints what the callback and the listener got, puts the element's view
 * in the host's container (the inner push shown) and, for the data-only ones, opens the first item.
 */
final class CardExample {

    /**
     * RunExample calls show only for these names; "universal" has no test of its own and is
     * reached through show's final else.
     */
    static final List<String> WIDGETS = Arrays.asList("videocard", "smallvideocard", "customvideocard",
            "singlecard", "singlecard4news", "textchain", "bubble", "banner", "innerpush", "universal", "nativevideo");

    private CardExample() {
    }

    static void show(ExampleHostActivity host, String widget) throws Exception {
        // One-slot holder the anonymous callbacks write into, since inner classes and lambdas can
        // only capture effectively final locals. It stays null until a callback runs, which is
        // what the wait below polls for, and then holds an IDPElement, a List of native data or an
        // error string.
        final Object[] result = new Object[1];
        // Shared by every card params that takes a listener; it only prints items by their
        // group_id and title keys and never writes result, so it cannot end the wait.
        IDPVideoCardListener listener = new IDPVideoCardListener() {
            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> list) {
                System.out.println("listener: " + list.size() + " items");
                for (Map<String, Object> item : list) {
                    System.out.println("  " + item.get("group_id") + " " + item.get("title"));
                }
            }

            @Override
            public void onDPRequestFail(int code, String msg, Map<String, Object> params) {
                System.out.println("listener: failed " + code + " " + msg);
            }
        };
        // Success stores the element itself and error stores a string, so the instanceof checks
        // after the wait tell the two apart.
        IDPWidgetFactory.Callback callback = new IDPWidgetFactory.Callback() {
            @Override
            public void onError(int code, String msg) {
                result[0] = "error " + code + " " + msg;
            }

            @Override
            public void onSuccess(IDPElement data) {
                result[0] = data;
            }
        };
        // Native video reports through its own listener and delivers a list rather than an
        // element, so it is tested before the name-suffix branches.
        if ("nativevideo".equals(widget)) {
            factory().loadNativeVideo(DPWidgetVideoParams.obtain(), new IDPNativeData.DPNativeDataListener() {
                @Override
                public void onDPNativeDataLoad(List<IDPNativeData> list) {
                    result[0] = list;
                }

                @Override
                public void onDPNativeDataError(int code, String msg) {
                    result[0] = "error " + code + " " + msg;
                }
            });
        } else if (widget.endsWith("videocard")) {
            // The endsWith test covers videocard, smallvideocard and customvideocard; the
            // exact-name tests below pick the loader, leaving customvideocard to the last else.
            DPWidgetVideoCardParams params = DPWidgetVideoCardParams.obtain();
            params.mListener = listener;
            params.mCardHeight = 200;
            if ("videocard".equals(widget)) {
                factory().loadVideoCard(params, callback);
            } else if ("smallvideocard".equals(widget)) {
                factory().loadSmallVideoCard(params, callback);
            } else {
                factory().loadCustomVideoCard(params, callback);
            }
        } else if (widget.startsWith("singlecard")) {
            // singlecard and singlecard4news share this params type and differ only in the loader
            // called.
            DPWidgetVideoSingleCardParams params = DPWidgetVideoSingleCardParams.obtain();
            params.mListener = listener;
            if ("singlecard".equals(widget)) {
                factory().loadVideoSingleCard(params, callback);
            } else {
                factory().loadVideoSingleCard4News(params, callback);
            }
        } else if ("textchain".equals(widget)) {
            DPWidgetTextChainParams params = DPWidgetTextChainParams.obtain();
            params.mListener = listener;
            factory().loadTextChain(params, callback);
        } else if ("bubble".equals(widget)) {
            // The bubble params get no listener, so only the callback reports for it.
            factory().loadBubble(DPWidgetBubbleParams.obtain(), callback);
        } else if ("banner".equals(widget)) {
            DPWidgetBannerParams params = DPWidgetBannerParams.obtain();
            params.mListener = listener;
            factory().loadBanner(params, callback);
        } else if ("innerpush".equals(widget)) {
            DPWidgetInnerPushParams params = DPWidgetInnerPushParams.obtain();
            params.mListener = listener;
            factory().loadInnerPush(params, callback);
        } else {
            DPWidgetUniversalParams params = DPWidgetUniversalParams.obtain();
            params.mListener = listener;
            factory().loadUniversalVideo(params, callback);
        }
        // a video card without an ad slot waits out its first-ad time: move the main looper's clock on
        RunExample.waitUntil(() -> {
            // Each poll advances the paused main looper by 50 ms, so delayed posts fire without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return result[0] != null;
        });
        // waitUntil gives up silently after 15 s, so this can print null, and then neither branch
        // below runs.
        System.out.println("callback: " + result[0]);
        // A native list is used as is, an element offers its API data, and an error string gives
        // null.
        List<?> data = result[0] instanceof List ? (List<?>) result[0]
                : result[0] instanceof IDPElement ? ((IDPElement) result[0]).getApiDatas() : null;
        // Only elements can give a view, and whether it is null decides between showing the view
        // and opening native data.
        View view = result[0] instanceof IDPElement ? ((IDPElement) result[0]).getView() : null;
        if (view != null) {
            host.container.addView(view);
            // The inner push is both added to the container and asked to show itself.
            if ("innerpush".equals(widget)) {
                ((IDPElement) result[0]).showInnerPush();
            }
            // Waits until layout has given the view a width, so the later snapshot has it drawn.
            RunExample.waitUntil(() -> view.getWidth() > 0);
        } else if (data != null && !data.isEmpty()) {
            System.out.println("native data: " + data.size() + " items; opening the first");
            ((IDPNativeData) data.get(0)).enterDetail();
            // Under Robolectric the started activity is recorded rather than launched;
            // getNextStartedActivity takes it off that record and returns null when nothing was
            // started.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
        }
    }

    /** The factory ServiceManager hands the host after init. */
    private static IDPWidgetFactory factory() {
        // Looked up on every call rather than cached, so it reflects whatever the registry holds
        // after start-up.
        return com.bytedance.sdk.dp.utils.service.ServiceManager.getInstance().getService(IDPWidgetFactory.class);
    }
}
