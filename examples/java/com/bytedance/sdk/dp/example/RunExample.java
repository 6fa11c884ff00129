/*
 * Drives the example host under Robolectric with native graphics. It points the example config at
 * a freshly started local content server, launches ExampleHostActivity, waits for SDK start-up,
 * then runs the scenario chosen by the widget system property. It ends by printing every visible
 * text and saving a PNG of the window being shown. Scenarios add fragments to the host's container
 * or follow clicks into new activities, and shown tracks whose window is captured. Every wait goes
 * through waitUntil, which idles the paused main looper and stops silently after 15 seconds, so a
 * scenario that never settles still reaches the printout and snapshot.
 */
package com.bytedance.sdk.dp.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.api.MixApi;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.stubs.server.LocalServer;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (left out of the normal test run): starts the local content server, runs the example host against it,
 * prints what the screen shows and writes target/example-WIDGET.png.
 *   mvn -q test -Dtest=RunExample -Dwidget=init   (or userprofile, author, ...)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

    @Test
    public void run() throws Exception {
        // Defaults to init, which only adds the mix-list request below; a name no branch matches
        // runs no scenario but still prints the start-up details and takes the snapshot.
        String widget = System.getProperty("widget", "init");
        // The server has to be running before the config is written, because its base URL is
        // copied into the config.
        LocalServer server = LocalServer.start();
        // The template is read relative to the working directory, so the run must start at the
        // project root. Its base_url is replaced with the server's address, and the result is
        // saved in the app's files dir, whose path reaches the host through the intent extra.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/dpsdk_config.json")),
                StandardCharsets.UTF_8));
        config.put("base_url", server.getBaseUrl());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dpsdk_config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("local content server: " + server.getBaseUrl());

        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                ExampleHostActivity.class).putExtra(ExampleHostActivity.EXTRA_CONFIG_PATH, file.getAbsolutePath());
        // setup() takes the activity through create to resume, and onCreate starts SDK init;
        // initResult is set only by the init listener, so it stays null until start-up ends.
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
        waitUntil(() -> host.initResult != null);
        System.out.println("init result: " + host.initResult);
        // Printed once start-up has ended or the wait has timed out, whichever comes first,
        // whatever the result.
        System.out.println("token: " + TokenManager.getInstance().getToken());
        // Each type is looked up in the registry and its implementing class printed, or none when
        // nothing is registered for it.
        Class<?>[] services = {com.bytedance.sdk.dp.IDPWidgetFactory.class,
                com.bytedance.sdk.dp.proguard.init.InitService.class,
                com.bytedance.sdk.dp.proguard.live.LiveEntranceService.class, com.bytedance.sdk.dp.IDPLiveService.class,
                com.bytedance.sdk.dp.proguard.user.UserInfoService.class,
                com.bytedance.sdk.dp.proguard.media.MediaService.class,
                com.bytedance.sdk.dp.proguard.video.VideoService.class};
        for (Class<?> type : services) {
            Object service = ServiceManager.getInstance().getService(type);
            System.out.println("service " + type.getSimpleName() + " -> "
                    + (service == null ? "none" : service.getClass().getName()));
        }

        if ("init".equals(widget)) {
            final MixListResponse[] answer = new MixListResponse[1];
            // On error a non-null answer is still stored, an empty response if none came, so the
            // wait ends and the printout runs; getData may then be null, hence the check.
            MixApi.requestMixList(3001, 0, 10, 0, new ResponseCallback<MixListResponse>() {
                @Override
                public void onSuccess(MixListResponse response) {
                    answer[0] = response;
                }

                @Override
                public void onError(int code, String msg, MixListResponse response) {
                    System.out.println("mix list error " + code + " " + msg);
                    answer[0] = response != null ? response : new MixListResponse();
                }
            });
            waitUntil(() -> answer[0] != null);
            System.out.println("mix 3001: total " + answer[0].getTotal() + ", items:");
            if (answer[0].getData() != null) {
                for (com.bytedance.sdk.dp.proguard.model.AdCardItem item : answer[0].getData()) {
                    System.out.println("  " + item.getGroupId() + " " + item.getTitle());
                }
            }
        }

        // newsdetail builds the same tab list here, because its later step clicks a row of this
        // list.
        if ("news".equals(widget) || "newsonetab".equals(widget) || "newsdetail".equals(widget)) {
            // The widget the factory's createNewsTabs / createNewsOneTab make, its fragment in the host's container.
            com.bytedance.sdk.dp.DPWidgetNewsParams params = com.bytedance.sdk.dp.DPWidgetNewsParams.obtain();
            com.bytedance.sdk.dp.IDPWidgetFactory factory =
                    ServiceManager.getInstance().getService(com.bytedance.sdk.dp.IDPWidgetFactory.class);
            // Only newsonetab uses createNewsOneTab; news and newsdetail both get the tabs widget.
            com.bytedance.sdk.dp.IDPWidget news = "newsonetab".equals(widget) ? factory.createNewsOneTab(params)
                    : factory.createNewsTabs(params);
            // commitNow attaches the fragment synchronously, so its views exist before polling
            // starts.
            host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), news.getFragment()).commitNow();
            final View list = host.getWindow().getDecorView();
            // a list without an ad slot waits out its first-ad timeout: move the main looper's clock on
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                // Ready once the news RecyclerView has laid out a row; the id is looked up on each
                // poll because the list may not be inflated yet.
                View rv = list.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_news_rv);
                return rv instanceof android.support.v7.widget.RecyclerView
                        && ((android.support.v7.widget.RecyclerView) rv).getChildCount() > 0;
            });
        }

        if ("draw".equals(widget)) {
            // The draw feed of createDraw, made by the factory ServiceManager hands the host, in the host's container.
            com.bytedance.sdk.dp.IDPWidgetFactory factory =
                    ServiceManager.getInstance().getService(com.bytedance.sdk.dp.IDPWidgetFactory.class);
            com.bytedance.sdk.dp.DPWidgetDrawParams params = com.bytedance.sdk.dp.DPWidgetDrawParams.obtain();
            params.mDrawChannelType = 2; // the recommend and follow tabs
            com.bytedance.sdk.dp.IDPWidget draw = factory.createDraw(params);
            host.getSupportFragmentManager().beginTransaction()
                    .replace(host.container.getId(), draw.getFragment()).commitNow();
            final View screen = host.getWindow().getDecorView();
            // the tabs' feeds are made at the pager's first layout
            waitUntil(() -> screen.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_draw_pager) != null);
            final android.support.v4.view.ViewPager pager = screen.findViewById(
                    com.bytedance.sdk.dp.proguard.res.R.id.ttdp_draw_pager);
            // More than one page means both tabs' feeds exist; the extra idle runs whatever those
            // pages queued before the count and current item are printed.
            waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("draw feed items: " + pager.getAdapter().getCount() + ", showing " + pager.getCurrentItem());
        }

        if ("livecard".equals(widget)) {
            // The live card's fragment in the host's container, as a host shows createLiveCard's widget.
            com.bytedance.sdk.dp.DPWidgetLiveCardParams params = com.bytedance.sdk.dp.DPWidgetLiveCardParams.obtain();
            params.mScene = "example";
            com.bytedance.sdk.dp.IDPWidget card = ServiceManager.getInstance()
                    .getService(com.bytedance.sdk.dp.IDPWidgetFactory.class).createLiveCard(params);
            host.getSupportFragmentManager().beginTransaction()
                    .replace(host.container.getId(), card.getFragment()).commitNow();
            android.support.v7.widget.RecyclerView list = host.findViewById(
                    com.bytedance.sdk.dp.proguard.res.R.id.ttdp_live_card_rv);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
            // idle() only runs what is already queued, so the real 500 ms pause lets anything
            // posted from other threads arrive first.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("live card items: " + list.getAdapter().getItemCount());
        }

        if ("grid".equals(widget) || "doublefeed".equals(widget)) {
            // The widget the factory's createGrid (card style 1) / createDoubleFeed (style 2) make, its fragment in
            // the host's container.
            com.bytedance.sdk.dp.DPWidgetGridParams params = com.bytedance.sdk.dp.DPWidgetGridParams.obtain();
            com.bytedance.sdk.dp.IDPWidgetFactory factory =
                    ServiceManager.getInstance().getService(com.bytedance.sdk.dp.IDPWidgetFactory.class);
            // grid uses createGrid and doublefeed createDoubleFeed; both share the params and the
            // recycler id waited on below.
            com.bytedance.sdk.dp.IDPWidget grid = "grid".equals(widget) ? factory.createGrid(params)
                    : factory.createDoubleFeed(params);
            {
                host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), grid.getFragment()).commitNow();
                final View screen = host.getWindow().getDecorView();
                waitUntil(() -> {
                    View rv = screen.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_grid_recycler_view);
                    return rv instanceof android.support.v7.widget.RecyclerView
                            && ((android.support.v7.widget.RecyclerView) rv).getChildCount() > 0;
                });
            }
        }

        // The activity whose window is printed and captured; the profile and detail scenarios
        // replace it with the activity they open.
        android.app.Activity shown = host;
        if ("userprofile".equals(widget) || "author".equals(widget)) {
            shown = showProfile(host, widget);
        }
        if ("newsdetail".equals(widget)) {
            // a tap on the list's second row (the first article after the stick one) opens its detail page
            android.support.v7.widget.RecyclerView rv = host.getWindow().getDecorView()
                    .findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_news_rv);
            rv.getChildAt(1).performClick();
            // The click only records an intent, and building the activity from it is what shows
            // the detail page; the wait ends when its related-content view becomes visible.
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shown = Robolectric.buildActivity(com.bytedance.sdk.dp.host.act.DPNewsDetailActivity.class, next).setup().get();
            final View page = shown.getWindow().getDecorView();
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                View related = page.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_detail_text_related_view);
                return related != null && related.getVisibility() == View.VISIBLE;
            });
        }

        // Card scenarios draw into the host's container, so shown stays the host for them.
        if (CardExample.WIDGETS.contains(widget)) {
            // The cards and small components, loaded the way the factory's loader lines call them.
            CardExample.show(host, widget);
        }

        // The decor view covers the whole window, not just the container, for both the printout
        // and the image.
        View root = shown.getWindow().getDecorView();
        System.out.println("screen texts:");
        printTexts(root);
        snapshot(root, "example-" + widget + ".png");
    }

    /**
     * The user profile widget of create(DPWidgetUserProfileParam) in the host's container: the home page ("userprofile"),
     * or the follow list with its first author's page opened from it ("author"), which is then the activity shown.
     */
    static android.app.Activity showProfile(ExampleHostActivity host, String widget) throws Exception {
        // USER_FOCUS_PAGE is set only for author; userprofile keeps the parameter's default page.
        com.bytedance.sdk.dp.DPWidgetUserProfileParam params = com.bytedance.sdk.dp.DPWidgetUserProfileParam.get();
        if ("author".equals(widget)) {
            params.pageType(com.bytedance.sdk.dp.DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE);
        }
        com.bytedance.sdk.dp.IDPWidget profile =
                ServiceManager.getInstance().getService(com.bytedance.sdk.dp.IDPWidgetFactory.class).create(params);
        host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), profile.getFragment()).commitNow();
        final View page = host.getWindow().getDecorView();
        // More than one child in this list marks the page as loaded; the same view id is read on
        // both page types, and for author its first child is clicked next.
        waitUntil(() -> {
            View list = page.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_favorite_video_recycler_view);
            return list instanceof ViewGroup && ((ViewGroup) list).getChildCount() > 1;
        });
        if (!"author".equals(widget)) {
            return host;
        }
        ViewGroup follows = page.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_favorite_video_recycler_view);
        // The click records an intent; its component class is loaded by name and built with that
        // intent so the author page really runs.
        follows.getChildAt(0).performClick();
        android.content.Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("opened " + opened.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<android.app.Activity> type = (Class<android.app.Activity>) Class.forName(opened.getComponent().getClassName());
        android.app.Activity author = Robolectric.buildActivity(type, opened).setup().get();
        final View authorPage = author.getWindow().getDecorView();
        // Ready once the author's works list has at least one child.
        waitUntil(() -> {
            View works = authorPage.findViewById(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_author2_recycler);
            return works instanceof ViewGroup && ((ViewGroup) works).getChildCount() > 0;
        });
        return author;
    }

    /**
     * A condition that may throw, so waits can call code declaring checked exceptions.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The condition is checked first, so one that already holds returns without idling; otherwise
     * each round drains the main looper and sleeps 10 ms. After 15 s it returns without error, so
     * callers cannot tell a timeout from success.
     */
    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped with its whole subtree,
     * and empty texts are not printed.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Falls back to 1080 by 1920 when the view was never laid out, so createBitmap gets positive
     * sizes; the file goes into target under the working directory, which must already exist.
     */
    static void snapshot(View view, String name) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target", name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getPath());
    }
}
