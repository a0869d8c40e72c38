/*
 * Schedules and cancels wakeup alarms that broadcast to AReceiver. setAlaram finds the next
 * occurrence of hour:minute, builds a request code from ALARM_UNIQUE_ID and timeId, and registers
 * either a one-shot alarm or one that repeats daily; cancelAlaram rebuilds the PendingIntent for
 * that code so it can drop the alarm.
 */
package com.jaldenor.safephn.alarm_files;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AManger {
	
	public static final int ALARM_UNIQUE_ID = 8386;
	
    public static void setAlaram(Context context, int hour, int minute, int timeId, int isRepeat){
    	try{
    		Calendar  calendar = Calendar.getInstance();
    		Calendar alarmTime = Calendar.getInstance();
    		alarmTime.set(Calendar.HOUR_OF_DAY, hour);
    	    alarmTime.set(Calendar.MINUTE, minute);
    	    alarmTime.set(Calendar.SECOND, 0);
    	    // A time at or before now is moved to tomorrow: called at 14:30 for 9:00, the alarm
    	    // fires at 9:00 the next day.
    	    if(alarmTime.compareTo(calendar)<=0)
    	    	alarmTime.add(Calendar.DAY_OF_MONTH,1);
    		
    		String fullID = ALARM_UNIQUE_ID + "" + timeId;
    		// The digits are joined, not added: timeId 5 gives 83865 and 20005 gives 838620005; a
    		// code too long for an int throws, and the catch then leaves no alarm set.
    		int intID = Integer.parseInt(fullID);
    		
    		Intent alarmIntent = new Intent(context, AReceiver.class);
    		alarmIntent.putExtra("TimeId", timeId);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			if(isRepeat == 0)
			{
				alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
			}
			else
			{
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			}
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    public static void cancelAlaram(Context context, int requestCode){
    	Intent intent = new Intent(context, AReceiver.class);
	    // requestCode must be the joined value built in setAlaram; extras are not compared when
	    // matching, so TimeId need not be set.
	    PendingIntent sender = PendingIntent.getBroadcast(context,
	    		requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(sender);
    }
}
