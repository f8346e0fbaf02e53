/*
 * Starts HeroUnityActivity with the launcher's intent and follows the permission flow through the
 * AlertDialogs it shows and the permission requests it makes. Robolectric hands each permission
 * request back as an activity started for result, so answer() takes that request and replies with
 * the names and results. The tests check that permissions are asked one at a time in a fixed
 * order, that a denial leads to a retry, to settings or to the end of the process, and that pause
 * closes the dialog. They also cover finishApp and the static SignIn and SignOut calls, which
 * report to NativeManager.
 */
package com.fenlavan.heroxhero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeroUnityActivityTest {
    /**
     * Kept so tests can drive later lifecycle steps, such as pause, on the launched activity.
     */
    private ActivityController<HeroUnityActivity> controller;

    private HeroUnityActivity launch() {
        // The intent the launcher would use, so the activity starts as it does on a device.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenlavan.heroxhero");
        controller = Robolectric.buildActivity(HeroUnityActivity.class, launch).setup();
        return controller.get();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Runs what the button's handler posted, such as the next permission request.
        ShadowLooper.idleMainLooper();
    }

    private static String lastRequested(HeroUnityActivity activity) {
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Each request must hold exactly one permission.
        assertEquals(1, requested.length);
        return requested[0];
    }

    private static void answer(HeroUnityActivity activity, String permission, int result) {
        // Granted in the shadow before the result arrives, so any check of the permission state
        // agrees with the reported result.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Takes the pending request off the queue, so each answer goes to the request made last.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startPostsToServerAndDescribesPermissionsInTheLanguage() throws InterruptedException {
        launch();
        assertEquals("Permission Description", shadowOf(dialog()).getTitle());
        // A launch makes exactly one server post.
        UnityLog.awaitServerPosts(1);

        RuntimeEnvironment.setQualifiers("ko");
        launch();
        // With Korean resources the same dialog's title comes from the Korean strings.
        assertEquals("권한 요청 내용", shadowOf(dialog()).getTitle());
    }

    @Test
    public void permissionsAreAskedOneAtATimeUntilAllAreGranted() {
        HeroUnityActivity activity = launch();
        // The neutral button closes the description and starts the first request.
        click(AlertDialog.BUTTON_NEUTRAL);
        // A request that is interrupted comes back with empty arrays.
        activity.onRequestPermissionsResult(activity.REQUEST_PERMISSION, new String[0], new int[0]);
        String[] order = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, GET_ACCOUNTS};
        for (String permission : order) {
            assertEquals(permission, lastRequested(activity));
            answer(activity, permission, PackageManager.PERMISSION_GRANTED);
        }
        // Once all four are granted, no dialog is left showing.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void denialWithRationaleAsksAgainOrEndsTheProcess() {
        HeroUnityActivity activity = launch();
        click(AlertDialog.BUTTON_NEUTRAL);
        // With a rationale due, the denial shows a message that lets the player retry.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answer(activity, READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission approval required before you can play the game.", shadowOf(dialog()).getMessage());
        // Positive asks again for the same permission rather than the next one.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(READ_PHONE_STATE, lastRequested(activity));

        answer(activity, READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_NEGATIVE);
        // Negative on the second denial kills the app's process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void denialWithDoNotAskAgainOpensSettingsAndChecksOnReturn() {
        HeroUnityActivity activity = launch();
        click(AlertDialog.BUTTON_NEUTRAL);
        // With no rationale due, the denial is treated as "don't ask again".
        answer(activity, READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is the details page of the app's own package.
        assertEquals("package:com.fenlavan.heroxhero", settings.intent.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        // On return from settings, even cancelled and with no data, the activity checks again and
        // goes on to the next permission.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(WRITE_EXTERNAL_STORAGE, lastRequested(activity));
    }

    @Test
    public void pauseClosesTheOpenDialog() {
        launch();
        controller.pause();
        // Pausing dismisses the description dialog that launch left open.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void finishAppFinishesTheActivity() {
        HeroUnityActivity activity = launch();
        new Binder(activity, "1.0").finishApp();
        // The finish is posted, so the looper must run first.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInSendsTheAccountOrAFailure() throws Exception {
        HeroUnityActivity activity = launch();
        // Static call; it starts sign-in from the running activity, with the client id as
        // "serverClientId".
        HeroUnityActivity.SignIn("client-id");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HeroUnityActivity.REQUEST_CODE_GOOGLE_SIGN_IN, signIn.requestCode);
        assertEquals("client-id", signIn.intent.getStringExtra("serverClientId"));
        Intent account = new Intent().putExtra("email", "player@example.com").putExtra("idToken", "token");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        // Strips the prefix and parses what is left as JSON.
        JSONObject json = new JSONObject(UnityLog.received().get(0).replace("NativeManager.SignInCallBack: ", ""));
        assertEquals("player@example.com", json.getString("email"));
        assertEquals("token", json.getString("idToken"));
        assertTrue(json.getBoolean("isSuccess"));

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result sends only isSuccess false, with no account fields.
        assertEquals("NativeManager.SignInCallBack: {\"isSuccess\":false}", UnityLog.received().get(1));
    }

    @Test
    public void signOutReportsSuccess() throws InterruptedException {
        launch();
        // Reported from elsewhere, so the test polls for the message instead of reading the log
        // once.
        HeroUnityActivity.SignOut("client-id");
        UnityLog.await("NativeManager.SignOutCallBack: {\"isSuccess\":true}");
    }
}
