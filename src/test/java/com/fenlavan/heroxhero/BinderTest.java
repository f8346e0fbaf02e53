/*
 * Drives Binder's calls on a HeroUnityActivity that Robolectric has built, and checks what the
 * game would receive through the "Unity" log lines that UnityLog reads back. Popups are shown
 * through posted work, so popup tests idle the main looper before they look for fragments or
 * dialogs. Downloads run against a loopback MockWebServer that honours Range headers, and they
 * report from other threads, so those tests poll with UnityLog.await. Each test gets a fresh
 * activity and Binder from launch, and its own TemporaryFolder, so partial or corrupt files can be
 * set up on disk first. Shadows of alarms, notifications, telephony, settings and packages set the
 * device state.
 */
package com.fenlavan.heroxhero;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
    /**
     * A new directory for each test, removed afterwards; the files that downloads resume, verify
     * or create live here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HeroUnityActivity activity;
    private Binder binder;

    /**
     * Runs before every test. setup() takes the activity through create, start and resume, so
     * Binder calls that need a resumed activity work at once.
     */
    @Before
    public void launch() {
        activity = Robolectric.buildActivity(HeroUnityActivity.class).setup().get();
        binder = new Binder(activity, "1.0");
    }

    /** A server on loopback that serves content from the offset that a Range header asks for. */
    private static MockWebServer serve(final byte[] content) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The 404 carries a body so the tests can check that an error page is never
                // written into the target file.
                if (request.getPath().equals("/missing"))
                    return new MockResponse().setResponseCode(404).setBody("missing");
                // Ignores any Range header and always answers 200 with the whole content, like a
                // server without range support.
                if (request.getPath().equals("/whole"))
                    return new MockResponse().setBody(new Buffer().write(content));
                String range = request.getHeader("Range");
                // Strips every non-digit, so "bytes=1000-" becomes 1000. This only parses
                // open-ended ranges of the form bytes=N-, which are the only ones these tests
                // expect.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Gives 206 and the tail from the offset when a range was asked for, and 200
                // otherwise; with 3000 bytes and "bytes=1000-" the body is the last 2000 bytes.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(content, from, content.length - from));
            }
        });
        server.start();
        return server;
    }

    /**
     * Fills a new, empty temp file with the bytes and returns it, so a test starts with exactly
     * that content on disk.
     */
    private File file(byte[] content) throws IOException {
        return Files.write(folder.newFile().toPath(), content).toFile();
    }

    private static byte[] content(int size) {
        byte[] content = new byte[size];
        // 31 is odd, so i*31 mod 256 differs for every i within each run of 256 (i=9 gives 279,
        // stored as 23). A range served from the wrong offset therefore fails assertArrayEquals.
        for (int i = 0; i < size; i++)
            content[i] = (byte) (i * 31);
        return content;
    }

    /** The shown popup of that class, once the posted show has run. */
    private <T> T popup(Class<T> type) {
        // The show is posted to the main thread, so it has to run before the fragment exists.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        // Null when no fragment of that class is attached, for example when a popup type shows
        // nothing.
        return null;
    }

    @Test
    public void sdkVersionReachesNativeManager() {
        binder.queryAndroidSDKVersion();
        assertEquals(Collections.singletonList("NativeManager.ReceiveAndroidSDKVersion: 35"), UnityLog.received());
    }

    /** The keyboard is up, as it is while a popup's field has focus on a device. */
    @Implements(InputMethodManager.class)
    public static class KeyboardUp extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = KeyboardUp.class)
    public void textPopupsSendTheTextOrTheBackKey() {
        // Type 1 opens the English text popup; 2 and 3 below open the Korean and numeric ones.
        binder.showEditTextDialog(1);
        CustomEditTextDialogEng eng = popup(CustomEditTextDialogEng.class);
        // Set after popup() has idled the looper, so the popup exists and the text reaches its
        // field once the posted work runs.
        binder.setEditTextDialog("hero");
        ShadowLooper.idleMainLooper();
        assertEquals("hero", eng.editText.getText().toString());
        // Kept before DONE because the popup closes its dialog, and the test then checks that this
        // same dialog is no longer showing.
        Dialog shown = eng.dialog;
        // DONE both sends the field's text to NativeManager and dismisses the popup.
        eng.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Collections.singletonList("NativeManager.ReceiveEditTextDialog: hero"), UnityLog.received());
        assertFalse(shown.isShowing());

        binder.showEditTextDialog(3);
        // The numeric popup asks for a phone keypad rather than a plain number pad.
        assertEquals(InputType.TYPE_CLASS_PHONE, popup(CustomEditTextDialogNumeric.class).editText.getInputType());

        binder.showEditTextDialog(2);
        CustomEditTextDialogKor kor = popup(CustomEditTextDialogKor.class);
        shown = kor.dialog;
        // The pre-IME back key closes the popup and reports the back key instead of any text.
        kor.editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shown.isShowing());
        // Index 1 because the DONE message from the first popup is still first in this test's log.
        assertEquals("NativeManager.ReceiveEditTextDialogBackKey: true", UnityLog.received().get(1));
    }

    @Test
    public void otherPopupTypesShowNothingAndEarlyTextIsDropped() {
        // Any type other than 1, 2 or 3 adds no fragment at all.
        binder.showEditTextDialog(4);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        binder.showEditTextDialog(1);
        // Sent before the looper runs, so no popup exists yet; the text is lost and the popup
        // later opens empty.
        binder.setEditTextDialog("too early");
        assertEquals("", popup(CustomEditTextDialogEng.class).editText.getText().toString());
    }

    @Test
    public void progressDialogShowsAndCloses() {
        // Two shows in a row; the test expects the latest message and that closing shuts the first
        // dialog as well.
        binder.showProgressDialog("Wait");
        ShadowLooper.idleMainLooper();
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        binder.showProgressDialog("Loading");
        ShadowLooper.idleMainLooper();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getMessage());
        // Not cancelable, so the player can't dismiss it with back while it is shown.
        assertFalse(shadowOf(dialog).isCancelable());
        binder.closeProgressDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(first.isShowing());
    }

    @Test
    public void md5IsZeroPaddedHexOrNullForAMissingFile() throws IOException {
        // The digest of the two bytes "27" has to come out as 32 lowercase hex digits, leading
        // zero kept, when the second argument is the file's length.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", Binder.calculateMD5(file("27".getBytes()), 2));
        // A file that does not exist gives null rather than an exception.
        assertNull(Binder.calculateMD5(new File(folder.getRoot(), "missing"), 2));
    }

    @Test
    public void downloadResumesFromThePartialFile() throws Exception {
        byte[] content = content(3000);
        MockWebServer server = serve(content);
        // 1000 of the 3000 bytes are already on disk, and "md5" is not a real digest, so the file
        // is not taken as complete.
        File file = file(Arrays.copyOf(content, 1000));
        binder.downloadThread(server.url("/pack").toString(), file.getPath(), "md5", content.length, 5, false);
        UnityLog.await("NativeManager.ReceiveCompleted: 1");
        // The request resumes at the first missing byte, and the file ends up as the full 3000
        // bytes.
        assertEquals("bytes=1000-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // The last progress message counts bytes on disk against the total, so it includes the
        // 1000 bytes that were already there.
        assertTrue(UnityLog.received().contains("NativeManager.ReceiveProgressChanged: 3000/3000"));

        // A whole file with the wrong content is fetched again from the start.
        String md5 = Binder.calculateMD5(file, content.length);
        byte[] corrupt = content.clone();
        // Same length, one byte changed, so only the digest check can tell that the file is wrong.
        corrupt[0]++;
        Files.write(file.toPath(), corrupt);
        // Clears the earlier "Completed" line; without this, await would match it at once and the
        // test would not wait for the second download.
        ShadowLog.clear();
        binder.downloadThread(server.url("/pack").toString(), file.getPath(), md5, content.length, 5, false);
        UnityLog.await("NativeManager.ReceiveCompleted: 1");
        // takeRequest returns requests in order, so this is the second one; "bytes=0-" shows a
        // restart from zero instead of a skip.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        // A server that ignores the range sends the whole file, which replaces the part on disk.
        Files.write(file.toPath(), Arrays.copyOf(content, 1000));
        ShadowLog.clear();
        binder.downloadThread(server.url("/whole").toString(), file.getPath(), "md5", content.length, 5, false);
        UnityLog.await("NativeManager.ReceiveCompleted: 1");
        // The 200 body replaces the 1000 bytes on disk instead of being appended to them;
        // appending would give 4000 bytes.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        server.shutdown();
    }

    @Test
    public void downloadOfACompleteFileAsksNothingAndAFailedConnectionIsReported() throws Exception {
        MockWebServer server = serve(content(10));
        File file = file("27".getBytes());
        // File, digest and length of 2 all match, so the download completes without contacting the
        // server.
        binder.downloadThread(server.url("/pack").toString(), file.getPath(), "02e74f10e0327ad868d138f2b4fdd6f0", 2, 5, false);
        UnityLog.await("NativeManager.ReceiveCompleted: 1");
        assertEquals(Collections.singletonList("NativeManager.ReceiveCompleted: 1"), UnityLog.received());
        // Not a single request reached the server, not even a range request.
        assertEquals(0, server.getRequestCount());

        // An error page is not written into the file, nor is a file that can't be created.
        binder.downloadThread(server.url("/missing").toString(), file.getPath(), "md5", 4, 5, false);
        UnityLog.await("NativeManager.ReceiveFailure: 1");
        assertEquals("27", new String(Files.readAllBytes(file.toPath())));
        ShadowLog.clear();
        // The parent directory "no" does not exist, so the file can't be created and the download
        // fails.
        binder.downloadThread(server.url("/pack").toString(), new File(folder.getRoot(), "no/pack").getPath(), null, 2, 5, false);
        UnityLog.await("NativeManager.ReceiveFailure: 1");

        ShadowLog.clear();
        // With the server shut down the connection itself fails, and that is reported as a failure
        // too.
        server.shutdown();
        binder.downloadThread(server.url("/pack").toString(), new File(folder.getRoot(), "new").getPath(), null, 2, 5, false);
        UnityLog.await("NativeManager.ReceiveFailure: 1");
    }

    @Test
    public void packDownloadWritesTheFileAndReportsByType() throws Exception {
        byte[] content = content(25000);
        MockWebServer server = serve(content);
        File file = new File(folder.getRoot(), "pack");
        // The third argument picks the report names: type "1" reports as
        // ProgressChanged1/Completed1, and type "2" below as ProgressChanged2/Completed2.
        DownloadThread thread = new DownloadThread(server.url("/pack").toString(), file.getPath(), "1");
        thread.start();
        // join waits for the thread, so the log holds its final messages without polling.
        thread.join();
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        List<String> received = UnityLog.received();
        // Progress is a percentage here, and its last value, 100, comes just before the completion
        // message.
        assertEquals("PackDownLoadManager.ProgressChanged1: 100", received.get(received.size() - 2));
        assertEquals("PackDownLoadManager.Completed1: 1", received.get(received.size() - 1));

        thread = new DownloadThread(server.url("/pack").toString(), file.getPath(), "2");
        thread.start();
        thread.join();
        received = UnityLog.received();
        assertEquals("PackDownLoadManager.ProgressChanged2: 100", received.get(received.size() - 2));
        // Completion for type 2 carries 2, where type 1 carried 1.
        assertEquals("PackDownLoadManager.Completed2: 2", received.get(received.size() - 1));
        server.shutdown();
    }

    @Test
    public void clipboardGetsTheText() {
        binder.saveClipBoard("invite code");
        // The clipboard write is posted, so the looper must run before it is read.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code", clipboard.getText().toString());
    }

    @Test
    public void airplaneModeIsReported() {
        binder.checkAirPlaneMode();
        assertEquals("NativeManager.ReceiveCheckAirPlaneMode: false", UnityLog.received().get(0));
        // After the airplane-mode setting is written as 1, the next check reports true.
        Settings.System.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        binder.checkAirPlaneMode();
        assertEquals("NativeManager.ReceiveCheckAirPlaneMode: true", UnityLog.received().get(1));
    }

    @Test
    public void launchTokenIsTheLaunchIntentsData() {
        // The activity from launch has no data in its intent, so the token comes out empty.
        binder.requestCPQToken();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("hxh://token/abc"));
        // Launched by a VIEW intent, the activity's token is that intent's data URI as a string.
        HeroUnityActivity launched = Robolectric.buildActivity(HeroUnityActivity.class, launch).setup().get();
        new Binder(launched, "1.0").requestCPQToken();
        assertEquals(Arrays.asList("NativeManager.ReceiveCPQToken: ",
                "NativeManager.ReceiveCPQToken: hxh://token/abc"), UnityLog.received());
    }

    @Test
    public void networkStateIsReported() {
        binder.isNetworkStat();
        assertEquals(Collections.singletonList("NativeManager.ReceiveNetworkStat: true"), UnityLog.received());
    }

    @Test
    public void serverCheckPostsAgain() throws InterruptedException {
        // Launching the activity already makes one server post, so the explicit request must bring
        // the count to 2.
        UnityLog.awaitServerPosts(1);
        binder.RequestSSLConnect();
        UnityLog.awaitServerPosts(2);
    }

    private void runInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.fenlavan.heroxhero";
        // Marks the app's process as cached, so the notification code sees the game in the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the alarm's PendingIntent and idling runs its receiver, just as a fired alarm
        // would.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Null when nothing was posted, which the foreground test relies on.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void selfPushNotifiesWhenTheAlarmFiresAndCancels() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        binder.generateSelfPush("Your hero is rested", 60, 7);
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // 60 seconds is 60000 ms after the call; the 5000 ms margin allows for time passing
        // between the two clock reads.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);

        runInBackground();
        // runInBackground is needed first, or firing the alarm would post nothing.
        Notification notification = fire(alarm);
        assertEquals("HxH", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your hero is rested", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());

        // Cancelling by the id 7 given to generateSelfPush removes its scheduled alarm.
        binder.cancelSelfPush(7);
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        binder.generateSelfPush("one", 60, 1);
        binder.generateSelfPush("two", 120, 2);
        // Clears both alarms, ids 1 and 2, in one call.
        binder.cancelSelfNotificationAll();
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void selfPushPostsNothingWhileTheGameIsInFront() throws Exception {
        // runInBackground is not called here, so the game counts as in front and the fired alarm
        // posts no notification.
        binder.generateSelfPush("Your hero is rested", 60, 7);
        ShadowLooper.idleMainLooper();
        assertNull(fire(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().get(0)));
    }

    @Test
    public void deviceFactsComeFromSimLocaleIdsAndPackages() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("kr");
        // The country is the SIM's ISO code as the telephony manager returns it, here lowercase.
        assertEquals("kr", binder.GetCountry());
        RuntimeEnvironment.setQualifiers("ko-rKR");
        // The language comes from the locale's region and is uppercase: "ko-rKR" gives "KR".
        assertEquals("KR", binder.GetLanguage());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimSerialNumber("8982");
        // The expected id is built from the Android id, device id and SIM serial set above; the
        // full string fixes its exact format.
        assertEquals("01234567-89ab-cdef-3569-380356438098", binder.GetDevicesUUID());

        // Empty while that games package is not installed.
        assertEquals("", binder.GetPlayGameVersion());
        PackageInfo games = new PackageInfo();
        games.packageName = "com.google.android.play.games";
        games.versionCode = 12345;
        games.applicationInfo = new ApplicationInfo();
        games.applicationInfo.packageName = games.packageName;
        shadowOf(activity.getPackageManager()).installPackage(games);
        // Once the package is installed, its versionCode comes back as a decimal string.
        assertEquals("12345", binder.GetPlayGameVersion());
    }
}
