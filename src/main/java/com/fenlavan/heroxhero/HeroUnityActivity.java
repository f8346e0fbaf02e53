/*
 * Extends the Unity player activity with two services driven by Unity: a run-time permission flow
 * and Google sign-in and sign-out. On API M and above, onCreate collects the ungranted entries of
 * PERMISSIONS and shows an explanation dialog. That dialog's button starts checkPermission, which
 * handles one missing permission at a time. onRequestPermissionsResult then loops back into
 * checkPermission until nothing is missing, or moves on to a retry dialog or the app settings
 * page. Only one dialog is tracked, in alertDialog, and each path dismisses and clears it before
 * opening another. Sign-in results arrive through onActivityResult and, like sign-out results, go
 * to the Unity object NativeManager as JSON strings built with JsonBuilder.
 */
package com.fenlavan.heroxhero;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

public class HeroUnityActivity extends UnityPlayerActivity{
    /**
     * Static list of the PERMISSIONS entries still ungranted, rebuilt by checkPermission. The
     * retry dialog reads index 0, so the list must be filled before ShowPermissionDialogue's OK
     * button is pressed.
     */
    private static ArrayList<String> mPermissionList;
    /**
     * Request code for the single-permission requests; onRequestPermissionsResult acts only on
     * this code.
     */
    public final int REQUEST_PERMISSION = 100;
    /**
     * The settings page returns with this code, and onActivityResult then re-runs the permission
     * check through CheckVersion.
     */
    public final int REQUEST_CODE_SETTING_ACTIVITY = 101;
    /**
     * API level from which permissions are granted at run time. Below it, every permission step
     * here is skipped.
     */
    public static final int M = Build.VERSION_CODES.M;
    /**
     * Static so the static SignIn can pass it to startActivityForResult; onActivityResult routes
     * this code to ResponseSignIn.
     */
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 102;
    /**
     * Set after a denial for which no rationale may be shown any more. While it is true,
     * onRequestPermissionsResult ignores every result, and only CheckVersion resets it after the
     * settings page returns.
     */
    private boolean IsDoNotAskAgain = false;

    /**
     * Permissions the game asks for, requested one by one in this order.
     */
    private static String[] PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE ,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.GET_ACCOUNTS
    };

    /**
     * The one dialog currently shown, or null. The show methods overwrite it, each click handler
     * dismisses and clears it, and the two ShowPermission methods open nothing while it is
     * non-null.
     */
    private AlertDialog alertDialog;

    /**
     * Finishes this activity when Binder.finishApp sends "hxh.finish".
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The activity Unity currently hosts; the static sign-in methods and the dialog builders use
     * it as their context.
     */
    public static Activity getUnityActivity(){
        return UnityPlayer.currentActivity;
    }

    /**
     * Built on the first SignIn and reused afterwards, so the client ID passed to later calls has
     * no effect once it exists.
     */
    private static GoogleApiClient mGoogleSignInApiClient = null;

    /**
     * Separate client used only by SignOut, also built on first use and then reused.
     */
    static GoogleApiClient mGoogleSignOutApiClient = null;

    /**
     * JSON keys of the payloads sent to NativeManager.
     */
    static String IS_SUCCESS = "isSuccess";
    private static String ID_TOKEN = "idToken";
    private static String EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("heroNative", "onCreate");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(finishReceiver, new IntentFilter("hxh.finish"));

        new SSLConnect().postHttps("https://game-server.example/", 1000, 1000);

        if (Build.VERSION.SDK_INT >= M)
        {
            mPermissionList = new ArrayList<String>();

            // Collects the ungranted permissions. Only when at least one is missing does the
            // explanation dialog appear; otherwise nothing more happens at startup.
            for(int i = 0 ; i < PERMISSIONS.length ; i++)
            {
                if (!IsGrantedPermission(PERMISSIONS[i]))
                    mPermissionList.add(PERMISSIONS[i]);
            }
            if (mPermissionList.size() > 0)
                ShowPermissionInform();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any open permission dialog is dismissed and cleared on pause, so its buttons can no
        // longer carry the flow on.
        if (Build.VERSION.SDK_INT >= M)
        {
            if(alertDialog != null)
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("heroNative", "onActivityResult");
        Log.d("heroNative", "requestCode : " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are handled here; all other codes reach only the Unity base
        // class above.
        switch (requestCode) {
            case REQUEST_CODE_SETTING_ACTIVITY:
                CheckVersion();
                break;
            case REQUEST_CODE_GOOGLE_SIGN_IN:
                ResponseSignIn(data);
                break;
        }
    }
    /**
     * Opens this app's details page in system settings, so the user can grant a permission the
     * system will no longer ask about. The return lands in onActivityResult with
     * REQUEST_CODE_SETTING_ACTIVITY.
     */
    private void MoveApplicationSettingPage()
    {
        Intent moveSettingWindow = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        moveSettingWindow.setData(Uri.parse("package:"+ UnityPlayer.currentActivity.getPackageName()));
        startActivityForResult(moveSettingWindow, REQUEST_CODE_SETTING_ACTIVITY);
    }
    /**
     * Restarts the permission flow after the settings page: it clears the don't-ask flag and any
     * open dialog, then checks again.
     */
    private void CheckVersion()
    {
        if(Build.VERSION.SDK_INT >= M)
        {
            IsDoNotAskAgain = false;
            if(alertDialog != null)
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
            checkPermission();
        }
    }

    /**
     * checkSelfPermission exists only from API M, hence the annotation; every caller here checks
     * for M itself.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean IsGrantedPermission(String permission)
    {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Rebuilds mPermissionList from scratch, then handles only the first permission still missing.
     * If a rationale should be shown it opens the retry dialog; otherwise it requests that one
     * permission. The result comes back to onRequestPermissionsResult, which calls this again, so
     * permissions are granted one per round. When nothing is missing, any open dialog is closed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission()
    {
        mPermissionList.clear();

        for(int i = 0 ; i < PERMISSIONS.length ; i++)
        {
            if (IsGrantedPermission(PERMISSIONS[i]))
                mPermissionList.remove(PERMISSIONS[i]);
            else
                mPermissionList.add(PERMISSIONS[i]);
        }

        // if, 권한을 얻어야할 failed Permission이 있을때.
        if(mPermissionList != null && mPermissionList.size() > 0) {
            // For example, with READ_PHONE_STATE granted and the other three missing, the list is
            // WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE and GET_ACCOUNTS, and
            // WRITE_EXTERNAL_STORAGE is handled first.
            for (int i = 0; i < mPermissionList.size(); i++) {
                if (!IsGrantedPermission(mPermissionList.get(i))) {
                    //defined permission , but not approved
                    if (shouldShowRequestPermissionRationale(mPermissionList.get(i))) {
                        //특정 권한 미동의
                        ShowPermissionDialogue(false);
                    } else {
                        String[] remainPermissions = {mPermissionList.get(i)};
                        requestPermissions(remainPermissions, REQUEST_PERMISSION);
                    }
                    // Returning after the first missing permission keeps at most one request or
                    // dialog pending.
                    return;
                }
            }
        }
        else
        {
            if(alertDialog != null)
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }
    /**
     * Reads only the first entry of each result, since each request asks for a single permission.
     * A grant starts the next round of checkPermission. A denial that still allows a rationale
     * shows the retry dialog again. A denial without a rationale is treated as "don't ask again"
     * and offers the settings page instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Once the don't-ask flag is set, results are ignored until CheckVersion clears it.
        if(!IsDoNotAskAgain)
        {
            switch (requestCode)
            {
                case REQUEST_PERMISSION:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 한개의 권한 동의됨 및 다른 권한에 대해 OnCheck ..
                        checkPermission();
                    }
                    // An interrupted request comes back with empty arrays, which count as cancelled.
                    else if (permissions.length > 0)
                    {
                        //한개의 권한 미동의
                        if(shouldShowRequestPermissionRationale(permissions[0]))
                        {
                            //특정 권한 미동의 ( 거부한다고 눌렀을 경우 ..
                            ShowPermissionDialogue(false);
                        }
                        else
                        {
                            //거부한다고 눌렀을때, check 박스 눌렀을 경우
                            IsDoNotAskAgain = true;
                            // Passing true makes the retry dialog's OK button open the settings
                            // page instead of requesting again.
                            ShowPermissionDialogue(true);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Shows the explanation dialog in Korean when the default locale's language is "ko", and in
     * English otherwise. Its single button closes it and starts checkPermission. Nothing is shown
     * while another dialog is open.
     */
    void ShowPermissionInform()
    {
        if(alertDialog == null)
        {
            String title = "Permission Description";
            String confirmMessage = "Resume";

            String message = "1. Allow Hero x Hero to access photo, media and files on your device\nPermission to install game and download additional data to device storage\n\n2. Address book\nPermission to access address book used for account verification purpose. Does not access your contact\n\n3. Call management\nPermission for call management to use and identify a device for activities within the game. Do not store phone/call history. Inaddition to the distribution terminal\n\n4. Nearby Connections\nPermission to access Bluetooth function to use nearby friend";

            if(GetLanguage().equalsIgnoreCase("ko"))
            {
                title="권한 요청 내용";
                confirmMessage = "확인";
                message = "1. 기기 사진 미디어, 파일 엑세스\n디바이스의 저장 공간에 게임 설치 및 추가 데이터 다운로드를 위해 요청 드리는 권한입니다.\n\n2. 주소록 엑세스\n로그인을 위한 계정확인 용도로 사용되며 사용자의 주소록에는 접근을 하지 않습니다.\n\n3. 전화 걸기 및 관리\n이벤트 안내를 위한 기기 식별 용도로 이를 제외한 통화내역, 전화번호 등은 수집하지 않습니다.\n\n4. 블루투스 엑세스\n게임 내 가까운 친구 요청을 하는 용도로 사용됩니다.";
            }

            showActionDialog(title,message,confirmMessage,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    checkPermission();
                }
            });
        }
    }

    /**
     * Two-button dialog shown after a denial. OK either opens the settings page or requests
     * mPermissionList.get(0), the first missing permission found by the last checkPermission.
     * Close kills the process.
     */
    void ShowPermissionDialogue(final boolean isDoNotAskAgain)
    {
        if(alertDialog == null)
        {
            String message = "Permission approval required before you can play the game.";
            String okMessage = "Authorize";
            String cancelMessage = "Close";

            if(GetLanguage().equalsIgnoreCase("ko"))
            {
                message = "게임을 실행하기 위해서는 권한 동의가 필요합니다.";
                okMessage = "권한 동의";
                cancelMessage = "게임 종료";
            }
            showActionDialog(message, okMessage, cancelMessage, new DialogInterface.OnClickListener()
            {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        if (isDoNotAskAgain) {
                            MoveApplicationSettingPage();
                        }
                        else {
                            String[] remainPermissions = {mPermissionList.get(0)};
                            requestPermissions(remainPermissions, REQUEST_PERMISSION);
                        }
                    }
            }, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // No button clicked
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            // Ends the whole process, not just this activity, so declining leaves
                            // the game.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        }
    }

    /**
     * Language code of the default locale, compared case-insensitively with "ko" to choose the
     * dialog texts.
     */
    public String GetLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Builds a non-cancelable dialog on the current Unity activity and stores it in alertDialog,
     * replacing any reference already held. Because it cannot be cancelled, back presses and
     * outside touches do not close it; only its buttons move the flow on.
     */
    public void showActionDialog(String message, String okMessage, String cancelMessage, DialogInterface.OnClickListener okAction, DialogInterface.OnClickListener cancelAction)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setMessage( message )
                .setPositiveButton(okMessage, okAction)
                .setNegativeButton(cancelMessage, cancelAction)
                .setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same as above, but with a title and one neutral button; used for the permission explanation.
     */
    public void showActionDialog(String title, String message, String confirmMessage, DialogInterface.OnClickListener confirmAction)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title)
                .setMessage( message )
                .setNeutralButton(confirmMessage, confirmAction)
                .setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    public void OnLog(String msg)
    {

    }

    public int SendPacket(byte[] buffer)
    {

        return 0;
    }

    /**
     * Asks for the email and an ID token for the given client ID; ResponseSignIn later passes both
     * to Unity.
     */
    public static void CreateGoogleSignInClient(String ClientID)
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(ClientID)
                .build();

        mGoogleSignInApiClient = new GoogleApiClient.Builder(HeroUnityActivity.getUnityActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    /**
     * Same options as the sign-in client, but stored in the separate field that SignOut uses.
     */
    public static void CreateGoogleSignOutClient(String ClientID)
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(ClientID)
                .build();

        mGoogleSignOutApiClient = new GoogleApiClient.Builder(HeroUnityActivity.getUnityActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    /**
     * Called from Unity. It starts the Google sign-in screen, and the outcome comes back through
     * onActivityResult to ResponseSignIn rather than as a return value.
     */
    public static void SignIn(String clientID) {
        Log.d("heroNative", "SignIn");
        if (mGoogleSignInApiClient == null)
            CreateGoogleSignInClient(clientID);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInApiClient);
        HeroUnityActivity.getUnityActivity().startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    /**
     * Sends NativeManager.SignInCallBack a JSON object that always holds isSuccess and adds email
     * and idToken only on success. For example, a failed sign-in yields just {"isSuccess":false}.
     */
    private void ResponseSignIn(Intent data)
    {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Log.d("heroNative", "SignIn done - " + result.isSuccess());

        JsonBuilder jb = new JsonBuilder();
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            jb.AddData(EMAIL, acct.getEmail());
            jb.AddData(ID_TOKEN, acct.getIdToken());
        }
        jb.AddData(IS_SUCCESS, result.isSuccess());

        UnityPlayer.UnitySendMessage("NativeManager", "SignInCallBack", jb.GetJsonToString());
    }

    /**
     * Called from Unity. It connects the sign-out client and, once connected, signs out and
     * reports isSuccess to NativeManager.SignOutCallBack. A suspended connection reports isSuccess
     * false instead.
     */
    public static void SignOut(String clientID)
    {
        Log.d("heroNative", "SignOut");
        if(mGoogleSignOutApiClient == null)
            CreateGoogleSignOutClient(clientID);

        mGoogleSignOutApiClient.connect();
        mGoogleSignOutApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // Sign-out is attempted only when the client reports connected; otherwise no
                // callback reaches Unity from this handler.
                if(mGoogleSignOutApiClient.isConnected())
                {
                    Auth.GoogleSignInApi.signOut(mGoogleSignOutApiClient).
                            setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    Log.d("heroNative", "User Logged out - " + status.isSuccess());
                                    JsonBuilder jb = new JsonBuilder();
                                    jb.AddData(IS_SUCCESS, status.isSuccess());
                                    UnityPlayer.UnitySendMessage("NativeManager", "SignOutCallBack", jb.GetJsonToString());
                                }
                            });
                }
            }
            @Override
            public void onConnectionSuspended(int cause) {
                Log.d("heroNative", "Google API Client Connection Suspended");
                // The cause is only logged; every suspension sends the same false result to Unity.
                switch (cause) {
                    case CAUSE_SERVICE_DISCONNECTED:
                        Log.d("heroNative", "CAUSE_SERVICE_DISCONNECTED");
                        break;
                    case CAUSE_NETWORK_LOST:
                        Log.d("heroNative", "CAUSE_NETWORK_LOST");
                        break;
                }
                JsonBuilder jb = new JsonBuilder();
                jb.AddData(IS_SUCCESS, false);
                UnityPlayer.UnitySendMessage("NativeManager", "SignOutCallBack", jb.GetJsonToString());
            }
        });
    }
}
