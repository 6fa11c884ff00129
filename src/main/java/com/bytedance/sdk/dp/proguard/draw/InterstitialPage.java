/*
 * Drives one video cell of the draw feed through the holder calls of BaseDrawHolder. bindViews
 * looks up the views and wires the listeners once; bindAndShow fills the cell for an item and
 * hands the player its video; onShow starts playback and tries an interstitial; onPause, onResume,
 * onStop and release follow the page. The feed field is the state every listener and lifecycle
 * method shares: bindAndShow sets it, release clears it, and each action checks it before acting.
 * bindAndShow and the methods after it use the views without null checks, so bindViews has to run
 * first.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.act.DPAuthor2Activity;
import com.bytedance.sdk.dp.host.core.view.like.DPLikeAnimLayout;
import com.bytedance.sdk.dp.host.vod.DPPlayerView;
import com.bytedance.sdk.dp.host.vod.DPVodManager;
import com.bytedance.sdk.dp.host.vod.PlayerListener;
import com.bytedance.sdk.dp.host.vod.layer.BottomProgressLayer;
import com.bytedance.sdk.dp.host.vod.layer.ErrorLayer;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.author.AuthorPageParams;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Map;

/**
 * The draw feed's cell for a video: the player with its cover (shown until the first frame), the
 * title and author, and the like, comment, share and follow buttons. As the current page it plays
 * (and pauses and stops with the page); at the end of the video it tells the page, which may move
 * on, and plays again. A like (the button, or a double tap, which also shows a heart) and a follow
 * change the item at once and go to the server; every cell showing the same video or author
 * follows the result. An interstitial ad the item carries shows over the cell when its ad slot
 * has one waiting.
 */
public class InterstitialPage extends BaseDrawHolder<Object> {

    private static final String TAG = "InterstitialPage";

    /**
     * The follow request's source: a draw feed cell.
     */
    private static final int FOLLOW_FROM_DRAW = 1;

    /**
     * May be null: every use in this class checks it first.
     */
    private final DrawAdapter.AdapterCallback callback;
    private final DPWidgetDrawParams drawParams;
    /**
     * scene goes with like requests and the author page launch; category goes with the author page
     * launch and follow requests.
     */
    private final String scene;
    private final String category;
    /**
     * Any of the three slots may be null, and hasAd counts a null slot as having no ad, so that
     * kind of interstitial is skipped.
     */
    private final AdConfig smallAdConfig;
    private final AdConfig halfAdConfig;
    private final AdConfig fullAdConfig;

    /**
     * The item bound now. It is null before the first bindAndShow, after release, or when the
     * bound data was not a FeedItem.
     */
    private FeedItem feed;
    /**
     * Starts true. While it is false, playFeed, onResume and the replay in onCompletion do not
     * start the player.
     */
    private boolean widgetResumed = true;
    /**
     * Set when showInterstitial adds an ad view and cleared by hideInterstitial. It keeps a second
     * onShow from adding another ad while one is up.
     */
    private boolean interstitialShowing;

    private DPPlayerView playerView;
    private ImageView coverView;
    private ImageView playIcon;
    private DPLikeAnimLayout likeLayout;
    private ImageView avatarView;
    private TextView followView;
    private ImageView likeIcon;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView authorView;
    private TextView titleView;
    private TextView mixView;
    private FrameLayout interstitialFrame;

    /**
     * Registered in bindAndShow and unregistered in release. It reacts only to events about the
     * bound item: LikeReporter by group id and CommentEvent by the author's user id.
     */
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (feed == null) {
                return;
            }
            if (ZeusTransformUtils.instanceOf(event, LikeReporter.class)) {
                LikeReporter like = (LikeReporter) ZeusTransformUtils.preCheckCast(event, LikeReporter.class, "com.byted.dpsdksp");
                // A matching like event replaces the local liked flag and count with the event's
                // values, so this cell shows what another cell or the server reported.
                if (like.getGroupId() == feed.getGroupId()) {
                    feed.setLiked(like.isLike());
                    feed.setLikeCount(like.getLikeCount());
                    showLike();
                }
            } else if (ZeusTransformUtils.instanceOf(event, CommentEvent.class)) {
                CommentEvent follow = (CommentEvent) ZeusTransformUtils.preCheckCast(event, CommentEvent.class, "com.byted.dpsdksp");
                // TextUtils.equals counts two null ids as equal. showFollow runs after
                // AdUtils.updateFollow, so it reads the author as that call leaves it.
                if (feed.getAuthor() != null && TextUtils.equals(follow.getUserId(), feed.getAuthor().getUserId())) {
                    AdUtils.updateFollow(feed, follow);
                    showFollow();
                }
            }
        }
    };

    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onRenderStart() {
            // The cover shown in bindAndShow stays up until the first rendered frame and only then
            // hides, so the video never shows blank before it draws.
            coverView.setVisibility(View.GONE);
            if (callback != null) {
                callback.onFirstFrame();
                callback.onFirstRender(feed);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onError(int code, String message, Throwable error) {
            // Errors are only logged here. The retry click of the ErrorLayer added in bindViews
            // calls playFeed.
            LG.d(TAG, "play error " + code + " " + message + " of " + feed);
        }

        @Override
        public void onCompletion() {
            // A cell that is not the selected page ignores its own completion.
            if (!isSelected()) {
                return;
            }
            if (!isIgnoreLast() && callback != null) {
                callback.onPlayComplete(false);
            }
            // Plays again unless the page moved on (leaving stops the player).
            if (isSelected() && widgetResumed) {
                // bindViews sets the player not to loop, so calling start here is what makes the
                // video repeat.
                playerView.start();
            }
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onProgress(long progress) {
        }
    };

    InterstitialPage(int feedPriority, int groupType, DrawAdapter.AdapterCallback callback, DPWidgetDrawParams drawParams,
                     int pageType, String scene, String category, AdConfig feedAdConfig, AdConfig smallAdConfig,
                     Map<String, Object> commonParams, AdConfig halfAdConfig, AdConfig fullAdConfig) {
        this.callback = callback;
        this.drawParams = drawParams;
        this.scene = scene;
        this.category = category;
        this.smallAdConfig = smallAdConfig;
        this.halfAdConfig = halfAdConfig;
        this.fullAdConfig = fullAdConfig;
    }

    @Override
    public Object getLayoutRes() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_draw_video, "layout", "ttdp_item_draw_video");
    }

    @Override
    public void bindViews(Object data, int position, View view) {
        // Reads no data. The listeners set here read feed when they fire, so they act on whatever
        // item is bound at that moment, or do nothing when none is.
        Context context = view.getContext();
        playerView = (DPPlayerView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_player, "id", "ttdp_draw_item_player"));
        coverView = (ImageView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_cover, "id", "ttdp_draw_item_cover"));
        playIcon = (ImageView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_play, "id", "ttdp_draw_item_play"));
        likeLayout = (DPLikeAnimLayout) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_like_anim, "id", "ttdp_draw_item_like_anim"));
        avatarView = (ImageView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_avatar, "id", "ttdp_draw_item_avatar"));
        followView = (TextView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_follow, "id", "ttdp_draw_item_follow"));
        likeIcon = (ImageView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_like_icon, "id", "ttdp_draw_item_like_icon"));
        likeCountView = (TextView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_like_count, "id", "ttdp_draw_item_like_count"));
        commentCountView = (TextView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_comment_count, "id", "ttdp_draw_item_comment_count"));
        authorView = (TextView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_author, "id", "ttdp_draw_item_author"));
        titleView = (TextView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_title, "id", "ttdp_draw_item_title"));
        mixView = (TextView) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_mix, "id", "ttdp_draw_item_mix"));
        interstitialFrame = (FrameLayout) view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_interstitial, "id", "ttdp_draw_item_interstitial"));

        playerView.setLooping(false);
        playerView.setVideoListener(playerListener);
        playerView.addLayer(new BottomProgressLayer(context));
        final ErrorLayer errorLayer = new ErrorLayer(context);
        // Retry hides the error view first, then goes through playFeed, which does nothing when no
        // item is bound or the widget is paused.
        errorLayer.setOnClickRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayer.setErrorViewShow(false);
                playFeed();
            }
        });
        playerView.addLayer(errorLayer);

        // onLike and onUnlike call changeLike only when the item's state differs, so a repeated
        // gesture does not send the same request twice.
        likeLayout.setListener(new DPLikeAnimLayout.LikeListener() {
            @Override
            public void onLike() {
                if (feed != null && !feed.isLiked()) {
                    changeLike(true);
                }
            }

            @Override
            public void onUnlike() {
                if (feed != null && feed.isLiked()) {
                    changeLike(false);
                }
            }

            // Goes through togglePlay, which ignores a cell that is not selected.
            @Override
            public void onDismiss() {
                togglePlay();
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null) {
                    changeLike(!feed.isLiked());
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFollow(v.getContext());
            }
        });
        view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_comment_icon, "id", "ttdp_draw_item_comment_icon"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null && feed != null) {
                            callback.onCommentClick(v, feed);
                        }
                    }
                });
        view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_share_icon, "id", "ttdp_draw_item_share_icon"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null && feed != null) {
                            callback.onMoreClick(v, feed);
                        }
                    }
                });
        // One listener serves both avatar and name. Nothing opens when the item has no author.
        View.OnClickListener openAuthor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null && feed.getAuthor() != null) {
                    DPAuthor2Activity.launch(feed, feed.getAuthor(), category, scene,
                            AuthorPageParams.create().setDrawParams(drawParams), null);
                }
            }
        };
        avatarView.setOnClickListener(openAuthor);
        authorView.setOnClickListener(openAuthor);
        mixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && feed != null) {
                    callback.onMixClick(v, feed);
                }
            }
        });
        // A tap on the frame removes the ad and clears interstitialShowing, so a later onShow may
        // add an ad again.
        interstitialFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInterstitial();
            }
        });
    }

    /**
     * Fills the cell for an item and gives the player its video. Playback starts later, in onShow.
     */
    @Override
    public void bindAndShow(boolean isCurPager, Object data, int position, View view) {
        FeedItem item = ZeusTransformUtils.instanceOf(data, FeedItem.class)
                ? (FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp") : null;
        // Rebinding the same item returns at once, so the player keeps its URL and position. When
        // no item is bound yet, null or non-FeedItem data also matches and returns here without
        // registering or resetting.
        if (item == feed) {
            return;
        }
        feed = item;
        // Registers on every change of item; release unregisters.
        EventBus.getInstance().register(eventListener);
        // Clears what the previous item left: its ad, a user-pause play icon and its cover image.
        // The cover is shown again so the new video starts under it.
        hideInterstitial();
        playIcon.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        coverView.setImageDrawable(null);
        // Null or non-FeedItem data leaves the cell blank, with no URL given to the player.
        if (feed == null) {
            return;
        }
        Context context = view.getContext();
        if (feed.getCoverImage() != null && !TextUtils.isEmpty(feed.getCoverImage().getUrl())) {
            ImageLoader.with(context).load(feed.getCoverImage().getUrl()).into(coverView);
        }
        AuthorInfo author = feed.getAuthor();
        if (author != null && !TextUtils.isEmpty(author.getAvatarUrl())) {
            ImageLoader.with(context).load(author.getAvatarUrl()).circleCrop().into(avatarView);
        }
        // The name is shown as "@" followed by the name, so "abc" becomes "@abc". A missing author
        // or an empty name gives empty text.
        authorView.setText(author == null || TextUtils.isEmpty(author.getName()) ? "" : "@" + author.getName());
        titleView.setText(feed.getTitle());
        showCommentCount();
        if (feed.isMix() && feed.getMixInfo() != null) {
            mixView.setVisibility(View.VISIBLE);
            mixView.setText(context.getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_draw_mix, "string", "ttdp_str_draw_mix"),
                    feed.getMixInfo().getTitle(), feed.getMixInfo().getIndex()));
        } else {
            mixView.setVisibility(View.GONE);
        }
        showLike();
        showFollow();
        // Only hands the video to the player. playFeed in onShow starts it.
        playerView.setUrl(DPVodManager.toVideoModel(feed));
    }

    /**
     * After this, feed is null, so listeners and playFeed do nothing. The next bindAndShow with an
     * item binds in full, because feed no longer matches.
     */
    @Override
    public void release() {
        EventBus.getInstance().unregister(eventListener);
        if (playerView != null) {
            playerView.stop();
        }
        feed = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // playFeed runs before showInterstitial, so an interstitial appears over a video that is
        // already playing.
        playFeed();
        showInterstitial();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible play icon marks a pause the user chose in togglePlay. Skipping start in that
        // case keeps the user's pause when the page comes back.
        if (isSelected() && widgetResumed && playerView != null && playIcon.getVisibility() != View.VISIBLE) {
            playerView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.stop();
        }
        // Hides the icon so an old user pause does not hold back playback the next time the cell
        // is resumed.
        playIcon.setVisibility(View.GONE);
    }

    private void playFeed() {
        // Does not start the player when no item is bound or the widget is paused. Hiding the icon
        // first clears any user pause.
        if (feed != null && widgetResumed) {
            playIcon.setVisibility(View.GONE);
            playerView.start();
        }
    }

    /**
     * A single tap pauses the current video (showing the play icon) or plays it on.
     */
    private void togglePlay() {
        // Only the selected cell toggles. Pausing shows the play icon, and onResume then leaves
        // the video paused.
        if (!isSelected()) {
            return;
        }
        if (playerView.isPlaying()) {
            playerView.pause();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
            playerView.start();
        }
    }

    /**
     * The host's widget was resumed or paused: the current video plays or pauses with it.
     */
    public void setWidgetResumed(boolean resumed) {
        // Resuming goes through onResume, so its selection and play-icon checks apply. Pausing
        // does not show the play icon, so a later resume can start the video again.
        widgetResumed = resumed;
        if (resumed) {
            onResume();
        } else if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Moves the video to the position (milliseconds).
     */
    public void seekTo(long position) {
        if (playerView != null) {
            playerView.seekTo(position);
        }
    }

    public FeedItem getFeed() {
        return feed;
    }

    public boolean isInterstitialShowing() {
        return interstitialShowing;
    }

    /**
     * Callers check that feed is non-null. Nothing changes when DrawLikeHelper.toastIfOffline
     * returns true or DrawLikeHelper.isDisliked is true for the item's group. Otherwise the item
     * and the button change first and the request follows.
     */
    private void changeLike(boolean like) {
        Context context = likeIcon.getContext();
        if (DrawLikeHelper.toastIfOffline(context, like) || DrawLikeHelper.isDisliked(feed.getGroupId())) {
            return;
        }
        feed.setLiked(like);
        // The count moves by one and is kept at zero or above: 12 with a like becomes 13, and 0
        // with an unlike stays 0.
        feed.setLikeCount(Math.max(0, feed.getLikeCount() + (like ? 1 : -1)));
        showLike();
        if (like) {
            DrawLikeHelper.like(feed, scene);
        } else {
            DrawLikeHelper.dislike(feed, scene);
        }
    }

    /**
     * Needs an author with a user id. It stops when FollowManager.handleOffline returns true or a
     * request for that user is still running, so quick taps send one request at a time. The button
     * flips at once; the CommentEvent for that user is handled by the listener above.
     */
    private void changeFollow(Context context) {
        AuthorInfo author = feed == null ? null : feed.getAuthor();
        if (author == null || TextUtils.isEmpty(author.getUserId())) {
            return;
        }
        // followed is the state before the tap. true sends unfollow and false sends follow, and
        // handleOffline gets the state being asked for.
        boolean followed = AdUtils.isFollowed(author);
        if (FollowManager.getInstance().handleOffline(context, !followed)
                || FollowManager.getInstance().isRequesting(author.getUserId())) {
            return;
        }
        author.setFollowed(!followed);
        showFollow();
        FollowManager.getInstance().cacheAuthor(author);
        if (followed) {
            FollowManager.getInstance().unfollow(feed.getGroupId(), author.getUserId(), FOLLOW_FROM_DRAW, category);
        } else {
            FollowManager.getInstance().follow(feed.getGroupId(), author.getUserId(), FOLLOW_FROM_DRAW, category);
        }
    }

    private void showLike() {
        // Needs a bound item; every caller runs only after feed has been checked or set.
        likeIcon.setImageResource(feed.isLiked()
                ? ZeusTransformUtils.mapRes(R.drawable.ttdp_news_like, "drawable", "ttdp_news_like")
                : ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unlike, "drawable", "ttdp_news_unlike"));
        likeIcon.setSelected(feed.isLiked());
        likeCountView.setText(ClipboardUtils.formatCount(feed.getLikeCount(), 2));
    }

    /**
     * Shows the item's comment count (again after a comment was posted or deleted in the panel).
     */
    public void showCommentCount() {
        // Needs a bound item. bindAndShow calls it only after its own null check.
        commentCountView.setText(ClipboardUtils.formatCount(feed.getCommentCount(), 2));
    }

    private void showFollow() {
        AuthorInfo author = feed.getAuthor();
        // The button hides when the item has no author or the draw params set mIsHideFollow.
        boolean hidden = author == null || (drawParams != null && drawParams.mIsHideFollow);
        followView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden) {
            boolean followed = AdUtils.isFollowed(author);
            followView.setSelected(followed);
            followView.setText(followed
                    ? ZeusTransformUtils.mapRes(R.string.ttdp_str_followed, "string", "ttdp_str_followed")
                    : ZeusTransformUtils.mapRes(R.string.ttdp_str_follow, "string", "ttdp_str_follow"));
        }
    }

    /**
     * Shows the first interstitial the item carries (half, full, small) whose ad slot has an ad
     * waiting.
     */
    private void showInterstitial() {
        // Only one ad at a time: an ad already up, or no bound item, leaves things as they are.
        if (feed == null || interstitialShowing) {
            return;
        }
        AdConfig config = null;
        if (feed.getHalfInterstitial() != null && hasAd(halfAdConfig)) {
            config = halfAdConfig;
        } else if (feed.getFullInterstitial() != null && hasAd(fullAdConfig)) {
            config = fullAdConfig;
        } else if (feed.getSmallInterstitial() != null && hasAd(smallAdConfig)) {
            config = smallAdConfig;
        }
        // hasAd said the slot had an ad, but getAd may still return none, or an ad without a view.
        // In either case nothing is shown and the flag stays false.
        AdModel ad = config == null ? null : AdManager.getInstance().getAd(config);
        View adView = ad == null ? null : ad.getAdView();
        if (adView == null) {
            return;
        }
        // A view can have only one parent, so the ad view is taken from any earlier container
        // before it is added here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        interstitialFrame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        interstitialFrame.setVisibility(View.VISIBLE);
        interstitialShowing = true;
    }

    /**
     * A null config counts as no ad.
     */
    private static boolean hasAd(AdConfig config) {
        return config != null && AdManager.getInstance().hasAd(config, 0);
    }

    private void hideInterstitial() {
        // The flag resets even when bindViews has not yet found the frame, which is why the frame
        // is checked for null.
        interstitialShowing = false;
        if (interstitialFrame != null) {
            interstitialFrame.removeAllViews();
            interstitialFrame.setVisibility(View.GONE);
        }
    }
}
