/*
 * Launches MainActivity under Robolectric. It checks that SDK metadata, orientation and resources
 * are in place, and that the button on the window goes away on stop and comes back on resume. It
 * also checks that destroying the activity drops the SDK manager singleton.
 */
package com.lanrinex.sgzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.lanrinex.sgzclient.sp.MWX.MWXServiceProvider;
import com.lanrinex.sgzclient.wx.sgzby.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchInitializesSdkAndFloatViewFollowsVisibility() throws PackageManager.NameNotFoundException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, MainActivity.singleton);
        assertTrue(activity.getServiceProvider() instanceof MWXServiceProvider);
        // All five metadata values are checked together as one joined string.
        assertEquals("1001/2002/default/3003/k7f3e9a2c", YTAppService.appId + "/" + YTAppService.gameId + "/"
                + YTAppService.agentId + "/" + YTAppService.clientId + "/" + YTAppService.clientKey);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("sgzclient", activity.getString(R.string.app_name));
        assertNotNull(activity.getDrawable(Resources.DefaultIcon));
        assertNotNull(activity.getPackageManager().getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0));

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The child count with the button attached; stopping should remove exactly one child, and
        // resuming should add it back.
        int shown = decor.getChildCount();
        controller.pause().stop();
        assertEquals(shown - 1, decor.getChildCount());
        controller.restart().resume();
        assertEquals(shown, decor.getChildCount());

        YTSDKManager sdk = YTSDKManager.getInstance(activity);
        controller.pause().stop().destroy();
        // Destroy clears the static instance, so getInstance must return a different manager.
        assertNotSame(sdk, YTSDKManager.getInstance(activity));
        // Recycling leaves the static instance null, so it does not outlive this test.
        YTSDKManager.getInstance(activity).recycle();
    }
}
