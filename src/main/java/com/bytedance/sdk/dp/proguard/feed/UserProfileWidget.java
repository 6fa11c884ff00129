/*
 * Keeps the current user's profile for the widget factory: it starts as a profile whose name,
 * cover and avatar are all null, and loadUserProfile asks ProfileApi for the real one. On a
 * successful response, the profile is replaced and the factory callback receives this widget; an
 * error or unsuccessful response goes to the callback's onError instead. Before that success
 * callback, getUserProfile returns the null-valued profile.
 */
package com.bytedance.sdk.dp.proguard.feed;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.IDPUserProfile;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.proguard.api.ProfileApi;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.response.UserProfileResponse;

public class UserProfileWidget extends BaseWidget {

    private final IDPWidgetFactory.Callback callback;
    /**
     * Returned by getUserProfile until a successful load replaces it.
     */
    private IDPUserProfile userProfile = new IDPUserProfile() {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getCover() {
            return null;
        }

        @Override
        public String getAvatar() {
            return null;
        }
    };

    public UserProfileWidget(IDPWidgetFactory.Callback callback) {
        super();
        // callback may be null; every use below checks it first.
        this.callback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
    }

    @Override
    public IDPUserProfile getUserProfile() {
        return userProfile;
    }

    public void loadUserProfile() {
        // The Object-typed methods cast their argument and hand it to the typed overloads declared
        // in this same callback; the cast makes Java pick those overloads instead of calling the
        // Object versions again.
        ProfileApi.requestUserProfile(new ResponseCallback() {
            @Override
            public void onError(int code, String msg, Object data) {
                onError(code, msg, (UserProfileResponse) ZeusTransformUtils.preCheckCast(data, UserProfileResponse.class, "com.byted.dpsdksp"));
            }

            @Override
            public void onSuccess(Object response) {
                onSuccess((UserProfileResponse) ZeusTransformUtils.preCheckCast(response, UserProfileResponse.class, "com.byted.dpsdksp"));
            }

            public void onSuccess(UserProfileResponse user) {
                // A null response, or one whose isSuccess is false, is reported as code -1 with
                // "parse error". On success, the new profile's getters read from the response on
                // every call.
                if (user != null && user.isSuccess()) {
                    userProfile = (IDPUserProfile) ZeusTransformUtils.wrapperContextForParams(new IDPUserProfile() {
                        @Override
                        public String getName() {
                            return user.getName();
                        }

                        @Override
                        public String getCover() {
                            return user.getCover();
                        }

                        @Override
                        public String getAvatar() {
                            return user.getAvatar();
                        }
                    }, IDPUserProfile.class, "com.byted.dpsdksp");
                    if (callback != null) {
                        callback.onSuccess(UserProfileWidget.this);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "parse error");
                    }
                }
            }

            public void onError(int code, String message, UserProfileResponse user) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    public View getView() {
        return null;
    }
}
