/*
 * Re-registers the start alarm of every saved time read from the database when a broadcast
 * arrives. Each time is handled in its own catch, so one failure does not stop the rest.
 */
package com.jaldenor.safephn.alarm_files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.TimeDB;

import java.util.ArrayList;

public class RebootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DatabaseFunctions.openDB(context);
			ArrayList<TimeDB> times = DatabaseFunctions.getTimes();
			if(times == null || times.size() <= 0)
				return;
			for(int i=0; i < times.size(); i++)
			{
				try
				{
					restartAlaram(times.get(i), context);					
				}
				catch(Exception e)
				{
					
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	public static void restartAlaram(TimeDB time, Context context)
	{
		// The start time must be "H:mm"; anything else throws here, before any alarm is cancelled.
		String hrMin = time.getTimeFrom().toString().trim();
     	String[] twoParts = hrMin.split(":");
     	
     	int hr = Integer.parseInt(twoParts[0]);
     	int min = Integer.parseInt(twoParts[1]);
     	
     	try{
	     	// Any earlier start alarm with the same joined code is dropped first, so only the
	     	// newly set one remains.
	     	AManger.cancelAlaram(context, Integer.parseInt(AManger.ALARM_UNIQUE_ID + "" + time.getId()));
     	}
     	catch(Exception e){}
    	
    	AManger.setAlaram(context, hr, min, time.getId(), time.getIsRepeat());
		
	}
}
