/*
 * When a broadcast arrives, builds a notification titled "HxH" whose text is the intent's "msg"
 * extra, and posts it only when the game's process is not in the foreground. Tapping the
 * notification starts the app's launch activity with CLEAR_TOP and SINGLE_TOP, so an existing
 * instance is brought forward instead of a new one being stacked. isRunningProcess makes the
 * foreground decision by scanning the running processes for the first one whose name matches.
 */
package com.fenlavan.heroxhero;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("msg");
		String title = "HxH";
		
		String pkgName = context.getApplicationContext().getPackageName();
		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 

	    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
	    // PendingIntent, whose intent is refreshed each time.
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    Notification.Builder builder = new Notification.Builder(context)
	            .setSmallIcon(R.drawable.push_icon)
	            .setContentTitle(title)
	            .setContentText(message)
	            .setAutoCancel(true)
	            .setContentIntent(pendingIntent)
	            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
	            .setWhen(System.currentTimeMillis());

	    Notification notification = builder.build();
	    
	    // Only notify when the game is not in the foreground
        if (!isRunningProcess( context , "com.fenlavan.heroxhero" ))
        {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every alarm uses notification ID 0, so a new notification replaces one still shown
            // instead of adding another.
            notificationManager.notify(0, notification);
        }
	    
	}
    
    public boolean isRunningProcess( Context context , String packageName){
        
    	boolean isRunning=false;
    	
        ActivityManager actMng = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        
        for (ActivityManager.RunningAppProcessInfo rap : list) 
        {
        	// The scan stops at the first process with this name. A match that is visible or in
        	// the background, rather than IMPORTANCE_FOREGROUND, leaves the result false.
        	if( !rap.processName.equals(packageName) )
        		continue;
        	if(rap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        			isRunning=true;
       		
        	break;
        }
        
        
        return isRunning;
     } 	    
	
}
