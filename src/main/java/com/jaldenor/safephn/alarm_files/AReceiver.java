package com.jaldenor.safephn.alarm_files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.DaysInfo;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.RemoteFeatures;
import com.jaldenor.safephn.major_files.TimeDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AReceiver extends BroadcastReceiver{
	
	private Context mContext;
	private int mHour, mMinute;
	private String dayName;
	private TimeDB savedTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Fields set here are read by setProfile and isToTime, so those work only after this has
		// run.
		mContext = context;
		try
		{
			DatabaseFunctions.openDB(context);
			
			//getting day
			Calendar calendar = Calendar.getInstance();
			// The day name is English, as the day string resources it is matched against are,
			// whatever language the phone uses.
			SimpleDateFormat  dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
	        Date date = new Date();
	        date.setTime(calendar.getTimeInMillis());
	        dayName = dayFormat.format(date);
	        
	        //Current hour
	        Calendar now = Calendar.getInstance();
	        mHour = now.get(Calendar.HOUR_OF_DAY);
			mMinute = now.get(Calendar.MINUTE);
			int timeId = -1;
			if (intent.hasExtra("TimeId")) 
			{
				timeId = intent.getIntExtra("TimeId", 0);
				// Extras above 20000 are looked up by id minus 20000. For example, 20007 becomes
				// 7.
				if(timeId > 20000)
					timeId = timeId - 20000;
				savedTime = DatabaseFunctions.getSavedTimeById(timeId);
				// Nothing happens unless the user is premium and active and the saved time exists.
				if(GlobleMethods.isUserPremium(mContext))
				{
					if(GlobleMethods.isActiveUser)
					{
						if(savedTime == null)
						{
							return;
						}
						
							// Only repeat value 1 is gated by the weekday flags; any other value
							// applies the profile directly.
							if(savedTime.getIsRepeat() == 1)
							{
								DaysInfo dinfo = DatabaseFunctions.getSavedRepeatedTimeById(savedTime.getId());
								if(dinfo != null)
								{
									
									//monday
									if(dayName.equals(mContext.getResources().getString(R.string.Mon)))
									{
										if(dinfo.getMon() == 1)
										{
											setProfile();
										}
									}
									//Tuesday
									else if(dayName.equals(mContext.getResources().getString(R.string.Tue)))
									{
										if(dinfo.getTue() == 1)
										{
											setProfile();
										}
									}
									//Wednesday
									else if(dayName.equals(mContext.getResources().getString(R.string.Wen)))
									{
										if(dinfo.getWed() == 1)
										{
											setProfile();
										}
									}
									//Thursday
									else if(dayName.equals(mContext.getResources().getString(R.string.Thr)))
									{
										if(dinfo.getThu() == 1)
										{
											setProfile();
										}
									}
									//Friday
									else if(dayName.equals(mContext.getResources().getString(R.string.Fri)))
									{
										if(dinfo.getFri() == 1)
										{
											setProfile();
										}
									}
									//Saturday
									else if(dayName.equals(mContext.getResources().getString(R.string.Sat)))
									{
										if(dinfo.getSat() == 1)
										{
											setProfile();
										}
									}
									//Sunday
									else if(dayName.equals(mContext.getResources().getString(R.string.Sun)))
									{
										if(dinfo.getSun() == 1)
										{
											 setProfile();
										}
									}
								}
							}
							else
							{
								setProfile();
							}
					}
				}
			}
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	public boolean isToTime()
	{
		boolean atEndTime = false;
		try{
			String timeTo = savedTime.getTimeTo().toString();
			String currentTime = "";
			// Builds "H:mm" with no leading zero on the hour, such as 9:05. A stored end time of
			// "09:05" never matches. Any exception yields false.
			if(mMinute >= 10)
	     		currentTime = mHour + ":" + mMinute;
	     	else
	     		currentTime = mHour + ":0" + mMinute;
	   			
			if(timeTo.equals(currentTime))
			{
				atEndTime = true;
				
			}
		}
		catch(Exception e)
		{
			
		}
		return atEndTime;
	}
	
	public void setProfile()
	{
		// At the end time the scheduled profile is deactivated and the last active one restored.
		// Otherwise the scheduled profile is activated.
		if(isToTime())
		{
			DatabaseFunctions.inActiveProfile(savedTime.getProfileId());
			DatabaseFunctions.updateActiveProfile(GlobleMethods.getLastActiveProfile(mContext), mContext);
			RemoteFeatures.setControls(mContext, DatabaseFunctions.getProfileDetails(GlobleMethods.getLastActiveProfile(mContext)));
			// The end alarm is already set; setting it again here would restore the last profile
			// once more the next day even for a time that does not repeat.
			return;
		}
		else
		{
			if(DatabaseFunctions.updateActiveProfile(savedTime.getProfileId(), mContext))
			{
				RemoteFeatures.setControls(mContext, DatabaseFunctions.getProfileDetails(savedTime.getProfileId()));
			}
		}
		
		// The end time must be "H:mm", or a parse error reaches onReceive's catch and nothing is
		// rescheduled. Rescheduling sets the end alarm (id plus 20000, as ActivityTimer does, also
		// after a reboot, which reschedules only the start), so the pending start alarm stays.
		String hrMin = savedTime.getTimeTo().toString().trim();
     	String[] twoParts = hrMin.split(":");
     	
     	int hr = Integer.parseInt(twoParts[0]);
     	int min = Integer.parseInt(twoParts[1]);
     	
		//ALARM Start for After Time
    	
    	AManger.setAlaram(mContext, hr, min, savedTime.getId() + 20000, savedTime.getIsRepeat());
	}

}
