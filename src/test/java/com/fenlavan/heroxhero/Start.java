package com.fenlavan.heroxhero;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): the host's part only. Android launches HeroUnityActivity, the
 * game's scripts make a Binder on it and call it, and this prints what the game would receive.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenlavan.heroxhero");
        HeroUnityActivity activity = Robolectric.buildActivity(HeroUnityActivity.class, launch).setup().get();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Shown: " + dialog.getTitle() + "\n" + dialog.getMessage());

        Binder binder = new Binder(activity, "1.0");
        binder.queryAndroidSDKVersion();
        binder.checkAirPlaneMode();
        binder.isNetworkStat();
        binder.requestCPQToken();
        System.out.println("GetDevicesUUID: " + binder.GetDevicesUUID());
        for (String message : UnityLog.received())
            System.out.println("Unity got " + message);
    }
}
