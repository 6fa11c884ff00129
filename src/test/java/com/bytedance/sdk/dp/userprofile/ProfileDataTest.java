/*
 * Starts the host before each test, then loads the user profile through the widget factory and
 * checks what comes back. The callback stores the element in a one-slot array that waitFor polls.
 * onError throws, so a server error fails the test.
 */
package com.bytedance.sdk.dp.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.IDPElement;
import com.bytedance.sdk.dp.IDPUserProfile;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.proguard.feed.UserProfileWidget;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The profile's data from the local server, as the host loads it through the factory. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDataTest {

    @Before
    public void startSdk() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    @Test
    public void loadUserProfileGivesTheUsersProfile() {
        // A one-slot array lets the anonymous callback write a result the test method can read.
        final IDPElement[] loaded = new IDPElement[1];
        ServiceManager.getInstance().getService(IDPWidgetFactory.class).loadUserProfile(new IDPWidgetFactory.Callback() {
            @Override
            public void onSuccess(IDPElement widget) {
                loaded[0] = widget;
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        // The element is cast to UserProfileWidget to reach its profile. The name must match, the
        // avatar URL must end in .png, and the cover need only be present.
        IDPUserProfile profile = ((UserProfileWidget) loaded[0]).getUserProfile();
        assertEquals("我的主页", profile.getName());
        assertTrue(profile.getAvatar().endsWith(".png"));
        assertNotNull(profile.getCover());
    }
}
