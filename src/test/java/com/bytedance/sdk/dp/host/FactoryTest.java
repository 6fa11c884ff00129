/*
 * Checks the widget factory that the service registry hands out once the host has started. It must
 * be the plug-in's DPWidgetFactoryProxy, build a widget with a fragment for each of six widget
 * kinds when given null params, and throw on params of an unknown type.
 */
package com.bytedance.sdk.dp.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bytedance.sdk.dp.DPWidgetParam;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's factory: the plug-in's, found after init, and its handling of what the host passes. */
@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

    @Test
    public void initHandsThePluginFactoryThatTakesNullParamsAndRefusesUnknownTypes() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // ServiceManager answers the implementation registered during startup, or the default when
        // none was registered.
        IDPWidgetFactory factory = ServiceManager.getInstance().getService(IDPWidgetFactory.class);
        assertTrue(factory instanceof DPWidgetFactoryProxy);

        // a null params object is replaced by the type's obtain()
        IDPWidget[] widgets = {factory.createDraw(null), factory.createGrid(null), factory.createDoubleFeed(null),
                factory.createNewsTabs(null), factory.createNewsOneTab(null), factory.createLiveCard(null)};
        for (IDPWidget widget : widgets) {
            assertNotNull(widget);
            assertNotNull(widget.getFragment());
        }

        // fail() throws an AssertionError, which is not a RuntimeException, so it passes the catch
        // and fails the test. Only a RuntimeException from create() whose message names an invalid
        // type lets the test pass.
        try {
            factory.create(new DPWidgetParam());
            fail("an unknown params type made a widget");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("invalid type"));
        }
    }
}
