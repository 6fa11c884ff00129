package com.bytedance.sdk.dp;

import android.app.Application;

/**
 * Start-up options the host passes to {@link IDPSdk#initDp}; built with {@link Builder}.
 */
public final class DPSdkConfig {

    private final boolean mDebug;
    private final boolean mNeedInitAppLog;
    private final InitListener mInitListener;
    private final IDPPrivacyController mPrivacyController;
    private final int mImageCacheSize;
    private final LiveConfig mLiveConfig;
    private final IDPToastController mToastController;
    private final String mOldPartner;
    private final String mOldUUID;
    private final String mContentUUID;
    private final boolean mDisableABTest;
    private final LuckConfig mLuckConfig;

    private DPSdkConfig(Builder builder) {
        mDebug = builder.mDebug;
        mNeedInitAppLog = builder.mNeedInitAppLog;
        mInitListener = builder.mInitListener;
        mPrivacyController = builder.mPrivacyController;
        mImageCacheSize = builder.mImageCacheSize;
        mLiveConfig = builder.mLiveConfig;
        mToastController = builder.mToastController;
        mOldPartner = builder.mOldPartner;
        mOldUUID = builder.mOldUUID;
        mContentUUID = builder.mContentUUID;
        mDisableABTest = builder.mDisableABTest;
        mLuckConfig = builder.mLuckConfig;
    }

    /** @return true when the SDK writes its debug logs */
    public boolean isDebug() {
        return mDebug;
    }

    /** @return true when the SDK starts the analytics log itself; false when the host already did */
    public boolean isNeedInitAppLog() {
        return mNeedInitAppLog;
    }

    /** @return the listener told when start-up ends, or null */
    public InitListener getInitListener() {
        return mInitListener;
    }

    /** @return the host's privacy controller, or null */
    public IDPPrivacyController getPrivacyController() {
        return mPrivacyController;
    }

    /** @return the image memory cache size in bytes; 0 keeps the SDK's own size */
    public int getImageCacheSize() {
        return mImageCacheSize;
    }

    /** @return the live settings handed to the live entrance service, or null */
    public LiveConfig getLiveConfig() {
        return mLiveConfig;
    }

    /** @return the host's toast controller, or null */
    public IDPToastController getToastController() {
        return mToastController;
    }

    /** @return the partner the host used before, sent along when the token is registered; may be null */
    public String getOldPartner() {
        return mOldPartner;
    }

    /** @return the user id the host used before, sent along when the token is registered; may be null */
    public String getOldUUID() {
        return mOldUUID;
    }

    /** @return the host's content user id, sent along when the token is registered; may be null */
    public String getContentUUID() {
        return mContentUUID;
    }

    /** @return true when A/B experiments are turned off */
    public boolean isDisableABTest() {
        return mDisableABTest;
    }

    /** @return the luck (reward) settings, or null when the host uses none */
    public LuckConfig getLuckConfig() {
        return mLuckConfig;
    }

    /**
     * Told once when SDK start-up ends.
     */
    public interface InitListener {
        /**
         * @param isSuccess true when start-up succeeded
         */
        void onInitComplete(boolean isSuccess);
    }

    /**
     * Settings for the live entrance service; the built-in service reads none of them.
     */
    public static class LiveConfig {
    }

    /**
     * Settings of the luck (reward) feature; all fields are required once mEnableLuck is set.
     */
    public static class LuckConfig {
        /** Turns the luck feature on. */
        public boolean mEnableLuck;
        /** The host's application. */
        public Application mApplication;
        /** Ad code id of the reward box. */
        public String mAdCodeIdBox;
        /** Ad code id of the money reward. */
        public String mAdCodeIdMoney;
        /** Ad code id of the sign-in reward. */
        public String mAdCodeIdSignIn;
        /** The host's login hook for the luck feature. */
        public LoginCallback mLoginCallback;

        /**
         * The host's login hook for the luck feature; the SDK requires it but calls no member yet.
         */
        public interface LoginCallback {
        }
    }

    /**
     * Builds a {@link DPSdkConfig}; every option has a default.
     */
    public static final class Builder {
        private boolean mDebug = false;
        private boolean mNeedInitAppLog = true;
        private InitListener mInitListener;
        private IDPPrivacyController mPrivacyController;
        private int mImageCacheSize = 0;
        private LiveConfig mLiveConfig;
        private IDPToastController mToastController;
        private String mOldPartner;
        private String mOldUUID;
        private String mContentUUID;
        private boolean mDisableABTest = false;
        private LuckConfig mLuckConfig;

        public Builder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder needInitAppLog(boolean needInitAppLog) {
            mNeedInitAppLog = needInitAppLog;
            return this;
        }

        public Builder initListener(InitListener initListener) {
            mInitListener = initListener;
            return this;
        }

        public Builder privacyController(IDPPrivacyController privacyController) {
            mPrivacyController = privacyController;
            return this;
        }

        public Builder imageCacheSize(int imageCacheSize) {
            mImageCacheSize = imageCacheSize;
            return this;
        }

        public Builder liveConfig(LiveConfig liveConfig) {
            mLiveConfig = liveConfig;
            return this;
        }

        public Builder toastController(IDPToastController toastController) {
            mToastController = toastController;
            return this;
        }

        public Builder oldPartner(String oldPartner) {
            mOldPartner = oldPartner;
            return this;
        }

        public Builder oldUUID(String oldUUID) {
            mOldUUID = oldUUID;
            return this;
        }

        public Builder contentUUID(String contentUUID) {
            mContentUUID = contentUUID;
            return this;
        }

        public Builder disableABTest(boolean disableABTest) {
            mDisableABTest = disableABTest;
            return this;
        }

        public Builder luckConfig(LuckConfig luckConfig) {
            mLuckConfig = luckConfig;
            return this;
        }

        public DPSdkConfig build() {
            return new DPSdkConfig(this);
        }
    }
}
