/*
 * Bridges calls from Unity to Android services. Most public methods post their work to the main
 * looper and answer with UnitySendMessage to the "NativeManager" object, using a Receive* method
 * name. State is kept across calls: the chosen edit-text dialog type and its instances, and a
 * single progress dialog. Downloads are resumable: the MD5 check runs on a single background
 * executor, and the transfer itself is handed to CallbackToDownloadFile. Local notifications are
 * scheduled and cancelled through AlarmManager, with alarms that fire AlarmBroadcastReceiver. The
 * push methods pass their arguments to the runnables they post through blocking queues, and
 * selfPushIDs records the scheduled IDs so they can all be cancelled later.
 */
package com.fenlavan.heroxhero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Binder {
    public static final int N = 24;

    private static final String TAG = "MyActivity";
    private Activity mMainActivity = null;

    /**
     * Holds the last type passed to showEditTextDialog: 1 selects the Eng dialog, 2 the Kor dialog
     * and 3 the Numeric one. setEditTextDialog reads it to choose which dialog receives text, and
     * 0 matches none.
     */
    private int mCustomDialogType = 0;
    /**
     * Each dialog is created on first use and reused by later show calls, so setEditTextDialog
     * always reaches the instance that was last shown.
     */
    private CustomEditTextDialogEng mCustomEditTextDialogEng = null;
    private CustomEditTextDialogKor mCustomEditTextDialogKor = null;
    private CustomEditTextDialogNumeric mCustomEditTextDialogNumeric = null;

    /**
     * At most one progress dialog is tracked, and it is only touched on the main thread inside
     * posted runnables.
     */
    private ProgressDialog mProgressDialog = null;
    
    // for download
    private CallbackToDownloadFile callbackToDownloadFile = null;
    /**
     * downloadFile and downloadOffset are reset at the start of every downloadThread task and
     * passed to the new callback, so a later call overwrites what an earlier one set.
     */
    private File downloadFile = null;
    private long downloadOffset = 0;
    /**
     * The client is built on the first download only, so the timeOut of that first call sets the
     * connect and read timeouts for every later download.
     */
    private OkHttpClient okHttpClient = null;
    // Runs the download checks one at a time, off the main thread.
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
  
    // for self-notification

    BlockingQueue<SelfNotiInfo> paramSelfNotiQueue = new ArrayBlockingQueue<SelfNotiInfo>(10);
    /**
     * Each queue holds up to 10 pending arguments, and put blocks the caller when a queue is full.
     * Each push method puts one item and posts one runnable that takes one, so items are consumed
     * in FIFO order on the main thread.
     */
    BlockingQueue<Integer> paramCancelSelfPushIDQueue = new ArrayBlockingQueue<Integer>(10);

    /**
     * Holds the IDs of alarms set by generateSelfPush. cancelSelfNotificationAll walks and clears
     * it, cancelSelfPush removes a single ID, and a duplicate ID is stored only once.
     */
    HashSet<Integer> selfPushIDs = new HashSet<Integer>();

    /**
     * Only the activity is kept; every service lookup, dialog and broadcast below goes through it.
     */
    public Binder(Activity mainActivity, String version) {
        mMainActivity = mainActivity;
    }

    public void finishApp() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                // The broadcast carries only the action "hxh.finish" and no extras; nothing in
                // this method finishes the activity directly.
                Intent finishintent = new Intent("hxh.finish");
                mMainActivity.sendBroadcast(finishintent);
            }
        });
    }

    public void queryAndroidSDKVersion() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                // The SDK level is sent as a decimal string, for example "19".
                UnityPlayer.UnitySendMessage("NativeManager", "ReceiveAndroidSDKVersion",
                        String.valueOf(Build.VERSION.SDK_INT));
            }
        });
    }

    /**
     * The type is recorded at once on the calling thread, and the matching dialog is shown later
     * on the main thread. Below API 11 (Honeycomb), or for a type other than 1 to 3, nothing is
     * shown, but the type is still kept.
     */
    public void showEditTextDialog(final int type) {
        mCustomDialogType = type;
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @SuppressLint("NewApi")
			public void run() {
            	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                    switch (type) {
                        case 1: {
                            if (mCustomEditTextDialogEng == null) {
                                mCustomEditTextDialogEng = new CustomEditTextDialogEng();
                            }
            				mCustomEditTextDialogEng.show(mMainActivity.getFragmentManager(), null);
                        }
                        break;
                        case 2: {
                            if (mCustomEditTextDialogKor == null) {
                                mCustomEditTextDialogKor = new CustomEditTextDialogKor();
                            }
                            mCustomEditTextDialogKor.show(mMainActivity.getFragmentManager(), null);
                        }
                        break;
                        case 3: {
                            if (mCustomEditTextDialogNumeric == null) {
                            	mCustomEditTextDialogNumeric = new CustomEditTextDialogNumeric();
                            }
                        	mCustomEditTextDialogNumeric.show(mMainActivity.getFragmentManager(), null);
                        }
                        break;
                        default:
                            break;
                    }
            	}
            }
        });

    }

    /**
     * mCustomDialogType is read when the runnable runs, so the text goes to the dialog of the
     * latest requested type. If that dialog was never created, or the type is not 1 to 3, the text
     * is dropped.
     */
    public void setEditTextDialog(final String message) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                switch (mCustomDialogType) {
                case 1: {
                    if (mCustomEditTextDialogEng != null) {
                        mCustomEditTextDialogEng.setText(message);
                    }
                }
                break;
                case 2:
                {
                    if (mCustomEditTextDialogKor != null) {
                        mCustomEditTextDialogKor.setText(message);
                    }
                }
                break;
                case 3: {
                    if (mCustomEditTextDialogNumeric != null) {
                    	mCustomEditTextDialogNumeric.setText(message);
                    }
                }
                break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * The dialog is not cancelable, so the Back key cannot close it; only closeProgressDialog or a
     * later show call removes it.
     */
    public void showProgressDialog(final String message) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                // A dialog still shown from an earlier call is closed first, so that
                // closeProgressDialog leaves none behind.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(mMainActivity);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Show and close are both posted to the main looper, so a close requested after a show always
     * runs after it. A close with no dialog shown does nothing.
     */
    public void closeProgressDialog() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * The file is read to its end in chunks of 8 KB, whatever fileSize says. Returns null
     * when the algorithm or the file is unavailable, and a read error becomes a RuntimeException.
     */
    public static String calculateMD5(File updateFile, int fileSize) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("hxh", "Exception while getting digest", e);
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            Log.e("hxh", "Exception while getting FileInputStream", e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes BigInteger read the 16 digest bytes as unsigned. toString(16) drops
            // leading zeros, so a digest starting with byte 0x0f gives only 31 hex digits; the
            // %32s padding with spaces turned into '0' restores a 32-character lowercase hex
            // string.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally {
            try {
                // The stream is closed on every path once it has opened, including when a read
                // error is rethrown.
                is.close();
            }
            catch (IOException e) {
                Log.e("hxh", "Exception on closing MD5 input stream", e);
            }
        }
    }


    /**
     * A file that exists with exactly fileSize bytes and a matching md5 is reported complete
     * without any request, and one of that size with another md5 is fetched again from the start.
     * Otherwise the download resumes from the current file length. When md5 is null the offset
     * stays 0 and the file is rewritten from the start. The MD5 check runs off the main thread.
     */
    public void downloadThread(final String url, final String localPath, final String md5, final int fileSize, final int timeOut, final boolean sync) {
        downloadExecutor.execute(new Runnable() {
            public void run() {
            	// Because the executor is single-threaded, the checks from several calls run one
            	// after another in call order, each first resetting the shared fields.
            	downloadFile = new File(localPath);
                downloadOffset = 0;

                // 파일 완료여부 체크. 파일이 설치되어 있다면 binder로 완료분 전송해야함.
                if (downloadFile.exists() && md5 != null) {

                    long size = downloadFile.length();
                    if ( size == fileSize ) {

                        // The stored md5 is compared ignoring case, so an uppercase expected value
                        // matches this lowercase hex result.
                        String md5FileToBeDownloaded = calculateMD5(downloadFile, fileSize);
                        // 기설치. Unity로 시작 신호주면됨
                        if (md5FileToBeDownloaded.equalsIgnoreCase(md5)) {
                            // 다운로드 완료와 시작알림에 필요한 사항을 그냥 던져주기.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                public void run() {
                                    UnityPlayer.UnitySendMessage("NativeManager", "ReceiveCompleted", "1");
                                }
                            });
                            // Returning here skips the request entirely, so Unity receives
                            // ReceiveCompleted with no progress messages.
                            return;
                        }
                    }

                    // Resume point. With 4000 of 10000 bytes on disk the request asks for
                    // "bytes=4000-". A whole file whose MD5 differs starts again from 0.
                    if (size != fileSize) {
                        downloadOffset = size;
                    }
                }
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(timeOut, TimeUnit.SECONDS)
                            .readTimeout(timeOut, TimeUnit.SECONDS)
                            .build();
                }
                // The Range header is always sent, as "bytes=0-" for a fresh download; the
                // callback handles a server that answers 200 instead of 206.
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Accept-Ranges", "bytes")
                        .addHeader("Range", "bytes=" + downloadOffset + "-")
                        .build();
               	// The callback gets the same offset as the header, so it knows whether to append.
               	// enqueue returns at once, so the transfer runs on OkHttp's threads and this task
               	// ends before the download does.
               	callbackToDownloadFile = new CallbackToDownloadFile(localPath, downloadFile, downloadOffset, sync);
                okHttpClient.newCall(request).enqueue(callbackToDownloadFile);
            }
        });

    }

    public void queryPurchaseFinished(String pids) {
    }

    public void consumePurchase(String pid, String tid) {
    }

    public void launchPurchase(String pid, String tid) {
    }

    /**
     * Writes the text on the main thread, using the content ClipboardManager from API 11 onward
     * and the older text ClipboardManager below that.
     */
    public void saveClipBoard(final String msg) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                {
                    ClipboardManager clipboardManager = (ClipboardManager)mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(msg);
                }
                else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(msg);
                }
            }
        });
    }

    public void checkAirPlaneMode() {
    	 
    	 Handler mHandler = new Handler(Looper.getMainLooper());
         mHandler.post(new Runnable() {
             @SuppressWarnings("deprecation")
                public void run() {
                // A missing setting reads as the default 0, and only a stored value of exactly 1
                // reports "true".
                boolean isAirplaneModeOn = Settings.System.getInt(mMainActivity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                Log.w("hxh", "Settings.System.AIRPLANE_MODE_ON : " + isAirplaneModeOn);
                
                if (isAirplaneModeOn)
                {
                	UnityPlayer.UnitySendMessage("NativeManager", "ReceiveCheckAirPlaneMode", "true");
                }
                else
                {
                	UnityPlayer.UnitySendMessage("NativeManager", "ReceiveCheckAirPlaneMode", "false");
                }
             }
         });

    }

    /**
     * Sends the full string of the data URI of the intent that started the activity. With no data
     * URI an empty string is sent, so Unity always gets a reply.
     */
    public void requestCPQToken() {
    	Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
           public void run() {
 
           	Uri dataUri =  mMainActivity.getIntent().getData();
           	if(dataUri != null) {
           		String CPQToken = dataUri.toString();
           		Log.w("hxh", "requestCPQToken : " + CPQToken);
           		UnityPlayer.UnitySendMessage("NativeManager", "ReceiveCPQToken", CPQToken);
           	}
           	else
           	{
           		Log.w("hxh", "CPQToken is null");
           		UnityPlayer.UnitySendMessage("NativeManager", "ReceiveCPQToken", "");
           	}           		
            }
        });
    }
    
    public void exceptionMessage(String condition, String stackTrace){
    }
    
    /**
     * The lookups run on the calling thread and only the reply is posted. The result is true when
     * any of the mobile, Wi-Fi or WiMAX infos is connected; a type the device lacks returns null
     * and counts as disconnected.
     */
    public void isNetworkStat() {
    	ConnectivityManager connectivityManager = (ConnectivityManager) mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	NetworkInfo activeNetInfo_mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetInfo_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetInfo_wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        
        boolean b_mobile = false;
        boolean b_wifi  = false;
        boolean b_wimax  = false;
        if(activeNetInfo_wimax != null) {
        	b_wimax = (activeNetInfo_wimax != null && activeNetInfo_wimax.isConnected());
        }
        
        boolean isEnableNetWork = false;
        if(activeNetInfo_mobile != null)
        {
        	b_mobile = (activeNetInfo_mobile != null && activeNetInfo_mobile.isConnected());
        	b_wifi = (activeNetInfo_wifi != null && activeNetInfo_wifi.isConnected());
        	if(b_mobile || b_wifi || b_wimax)
        		isEnableNetWork = true;
        		
        }
        else{
        	b_wifi = (activeNetInfo_wifi != null && activeNetInfo_wifi.isConnected());
        	if(b_wifi || b_wimax)
            	isEnableNetWork = true;
        }
               
    if(isEnableNetWork){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
            	UnityPlayer.UnitySendMessage("NativeManager", "ReceiveNetworkStat", "true");
            }
        });
    }
    else{
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
            	UnityPlayer.UnitySendMessage("NativeManager", "ReceiveNetworkStat", "false");
            }
        });
    }
        
    }
    
    /**
     * Queues the arguments, then posts a runnable that takes one item and sets an RTC_WAKEUP alarm
     * broadcasting to AlarmBroadcastReceiver with the message as "msg". For example, delayTime
     * 3600 fires one hour after the runnable runs.
     */
    public void generateSelfPush(String message, int delayTime, int id){
    	
    	SelfNotiInfo newSelfNotiInfo = new SelfNotiInfo(message, delayTime, id );
    	try {
			paramSelfNotiQueue.put(newSelfNotiInfo);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	 Handler mainHandler = new Handler(Looper.getMainLooper());
         mainHandler.post(new Runnable() {
             public void run() {
            	 
            SelfNotiInfo currentSelfNotiInfo = null;
         	try {
         		currentSelfNotiInfo = paramSelfNotiQueue.take();
     		} catch (InterruptedException e) {
     			e.printStackTrace();
     		}
         	
         	Intent intent = new Intent(mMainActivity, AlarmBroadcastReceiver.class);
        	intent.putExtra("msg", currentSelfNotiInfo.message);
        	// delayTime is in seconds and is scaled to milliseconds to add to the wall-clock time.
        	long triggerTime = System.currentTimeMillis() + currentSelfNotiInfo.delayTime * 1000;
        	 
        	// The ID is the request code that tells alarms apart. Setting an alarm with a
        	// PendingIntent that matches an earlier one replaces that alarm, and the cancel
        	// methods rebuild the same PendingIntent from this ID.
        	PendingIntent sender = PendingIntent.getBroadcast(mMainActivity, currentSelfNotiInfo.ID, intent, 0);
            AlarmManager    alarmManager = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set( AlarmManager.RTC_WAKEUP, triggerTime , sender );
            selfPushIDs.add(currentSelfNotiInfo.ID);
         }});
    	
    }
    
    /**
     * Rebuilds a PendingIntent with the same target class and request code for each recorded ID.
     * That matches the one the alarm holds, because extras play no part in the match, and the set
     * is then cleared.
     */
    public void cancelSelfNotificationAll(){

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	public void run() {
        		for (int ID : selfPushIDs) {
        			Intent intentlocal = new Intent(mMainActivity, AlarmBroadcastReceiver.class);
        			PendingIntent pilocal = PendingIntent.getBroadcast(mMainActivity, ID, intentlocal, 0);
        			AlarmManager alarmManager = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
        			alarmManager.cancel(pilocal);
        			// Cancelling the PendingIntent itself as well means a later getBroadcast with
        			// this ID creates a fresh one.
        			pilocal.cancel();
        		}
        		selfPushIDs.clear();
        	}});
    	
    }
    
    /**
     * Uses the same queue hand-off as generateSelfPush. An ID that was never scheduled still gets
     * a PendingIntent created and cancelled, which leaves other alarms alone.
     */
    public void cancelSelfPush(int id){
    	
    	 try {
    		 paramCancelSelfPushIDQueue.put(id);
    	 } catch (InterruptedException e) {
    		 e.printStackTrace();
    	 }
    	
    	 Handler mHandler = new Handler(Looper.getMainLooper());
         mHandler.post(new Runnable() {
         	public void run() {
         		int ID = 0;
            	try {
            		ID = paramCancelSelfPushIDQueue.take();
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
            	
            	Intent intentlocal = new Intent(mMainActivity, AlarmBroadcastReceiver.class);
    			PendingIntent pilocal = PendingIntent.getBroadcast(mMainActivity, ID, intentlocal, 0);
    			AlarmManager alarmManager = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
    			alarmManager.cancel(pilocal);
    			pilocal.cancel();        		
    			
            	// Removing an ID that the set lacks changes nothing.
            	if(!selfPushIDs.isEmpty())
            		selfPushIDs.remove(ID);
         	}});
        
    	
    }
    
    /**
     * Read on the calling thread from the SIM, not from the network or the locale.
     */
    public String GetCountry(){
    	TelephonyManager tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
    }
    
    /**
     * Returns the country part of the system locale, such as "US" for en_US, rather than its
     * language code.
     */
    public String GetLanguage(){
    	Configuration sysCon = mMainActivity.getApplicationContext().getResources().getConfiguration();
		Locale systemLocale = sysCon.locale;


		return systemLocale.getCountry();
    }
    
    /**
     * Joins ANDROID_ID, the telephony device ID and the SIM serial, treating each as empty when
     * null. The one fixed ANDROID_ID value checked below is also treated as empty.
     */
    public String GetDevicesUUID( ) {

    	TelephonyManager tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE); 
    	String tmDevice, tmSerial;
    	
	    String androidID = Settings.Secure.getString(mMainActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 

	    
	    tmDevice = tm.getDeviceId(); 
	    tmSerial = tm.getSimSerialNumber(); 

	    if("9774d56d682e549c".equals(androidID) || androidID == null) {
	    	androidID = "";
	    }

	    if(tmDevice == null) {
	    	tmDevice = "";
	    }
	    if(tmSerial == null) {
	    	tmSerial = "";
	    }

	    String deviceId = androidID + tmDevice + tmSerial;

	    // The joined string is left-padded with '0' to at least 32 characters and cut to its first
	    // 32; for example, a 20-character join gets 12 leading zeros. The regex then inserts
	    // hyphens in an 8-4-4-4-12 pattern only when all 32 characters are word characters;
	    // otherwise the string is returned unchanged.
	    String st = String.format("%32s", deviceId).replace(' ', '0');
	    st = st.substring(0,32);
	    st = st.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
		
	    return st;
    }
    
    public void RequestSSLConnect(){
    	// Runs on the calling thread with the fixed server address and the two values 1000 and
    	// 1000.
    	new SSLConnect().postHttps("https://game-server.example/", 1000, 1000);
    }
    
    /**
     * Returns the installed versionCode, as a decimal string, of the package named in
     * CHECK_PACKAGE_NAME, or an empty string when that package is not found.
     */
    public String GetPlayGameVersion()
    {
    	String playgameVersion = "";
    	String CHECK_PACKAGE_NAME = "com.google.android.play.games";
    	PackageManager pm = mMainActivity.getPackageManager();
    	try{
    		pm.getApplicationInfo(CHECK_PACKAGE_NAME.toLowerCase(), PackageManager.GET_META_DATA);  
    		PackageInfo packInfo = pm.getPackageInfo(CHECK_PACKAGE_NAME.toLowerCase(), 0); 
    		if(packInfo != null){
    			playgameVersion = String.valueOf(packInfo.versionCode);
    		}
    		else{
    			Log.d("GameNative", "packInfo is null");
    		}
    	}catch(PackageManager.NameNotFoundException e ){
    		Log.d("GameNative", "error - GetPlayGameVersion");
    	}
    	
		return playgameVersion;
    }
  

    /**
     * Carries one generateSelfPush request from the queue put to the posted runnable; delayTime is
     * in seconds, and ID is also the alarm's request code.
     */
    public class SelfNotiInfo {
    	String message;
    	int delayTime;
    	int ID;
     	
     	public SelfNotiInfo(String paramMessage, int paramDelayTime, int paramID) {
         	this.message = paramMessage;
         	this.delayTime = paramDelayTime;
         	this.ID = paramID;
        }
     }
    
}
