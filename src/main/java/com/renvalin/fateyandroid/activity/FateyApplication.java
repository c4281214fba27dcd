/*
 * Application subclass that keeps app-wide state: the singleton instance, a static access token
 * and the current activity. It also sets up Adjust tracking and saves attribution data to Prefs.
 * It watches for the app moving to the background, through onTrimMemory, and back to the
 * foreground, through a lifecycle callback on each activity resume. On return it either restarts
 * from StartPageActivity when the app was away longer than TIME_TO_RESTART, or broadcasts a
 * content reload when the network is up.
 */
package com.renvalin.fateyandroid.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;

public class FateyApplication extends Application{

	/**
	 * Set at the end of onCreate, so getInstance returns null before the application has been
	 * created.
	 */
	private static FateyApplication app = null;
	private static boolean appInForeground;
	private static long lastTimeAppInForeground;
	
	/**
	 * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long TIME_TO_RESTART = 1 * 60 * 60 * 1000;
	private static String token = null;
	private Activity mCurrentActivity = null;
    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }
	@Override
	public void onCreate() {
		super.onCreate();

		RLog.d("adjust", "init-adjust-sdk");
		Prefs prefs = Prefs.getInstance(this);

		// Loading the saved background time means the one-hour check still works after the process
		// has been killed and started again.
		lastTimeAppInForeground = prefs.getLastTimeAppInForeground();
		
		// Creates a random device id only once; later launches keep the stored value.
		if (TextUtils.isEmpty(prefs.getUniqueIdForLastDevice())) {
			prefs.setUniqueIdForLastDevice(StringUtil.randomString());
		}
		
		initAdjustSdk();
		
		app = this;
		
	}
		

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen, so it marks
		// the move to the background and saves the time for the resume check.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			
			appInForeground = false;
			lastTimeAppInForeground = System.currentTimeMillis();
			Prefs.getInstance(this).setLastTimeAppInForeground(lastTimeAppInForeground);
		}
	}
	
	public static void setToken(String tokenAccess) {
		token = tokenAccess;
	}
	
	public static String getToken() {
		return token;
	}

	public static FateyApplication getInstance() {
		return app;
	}
	/**
	 * Init Adjust SDK.
	 * 
	 */
	public void initAdjustSdk(){

		AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION, true);
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);
		// Registers the callbacks that report resume and pause to Adjust and also run the
		// foreground-return logic below.
		registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		
		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
    			@Override
            public void onAttributionChanged(AdjustAttribution attribution) {
        			// Saves the tracker token, tracker name and Adjust id each time attribution
        			// changes, so the rest of the app can read them from Prefs.
        			Prefs.getInstance(getApplicationContext()).setAdjustTrackerToken(attribution.trackerToken);
        			Prefs.getInstance(getApplicationContext()).setAdjustTrackerName(attribution.trackerName);
        			Prefs.getInstance(getApplicationContext()).setAdjustAdid(Adjust.getAdid());
        			RLog.d("adjust-trackertoken", attribution.trackerToken + "");
        			RLog.d("adjust-trackerName", attribution.trackerName + "");
        			RLog.d("adjust-adid", Adjust.getAdid() + "");
            }
        });

		config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
			
			@Override
	        public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
				RLog.d("adjust", "Event success callback called!");
				RLog.d("adjust", "Event success data: " + eventSuccessResponseData.toString());
	        }
		});
		
		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
			
			@Override
	        public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
				RLog.d("adjust", "Event failure callback called!");
				RLog.d("adjust", "Event failure data: " + eventFailureResponseData.toString());
	        }
		});
	}
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	
	    @Override
	    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	
	    @Override
	    public void onActivityStarted(Activity activity) { }
	
	    @Override
	    public void onActivityResumed(Activity activity) {
	        Adjust.onResume();
	        if (!appInForeground) {
	        		appInForeground = true;
	        		if (!activity.getClass().getName().equals(StartPageActivity.class.getName())) {
		        		// Restart from the start page after a long time in background, otherwise reload content
		        		if ((System.currentTimeMillis() - lastTimeAppInForeground) > TIME_TO_RESTART) {			
		        			((FateyApplication) activity.getApplication()).restartApp();
		        		} else {
		        			if (DeviceUtil.isNetworkConnected(activity)) {
		        		        // The reload is only broadcast when the device has a network
		        		        // connection.
		        		        activity.sendBroadcast(new Intent("com.renvalin.fateyandroid.action.RELOAD_CONTENT"));
		        			}
		        		}
	        		} 
	        }
	    }
	
	    @Override
	    public void onActivityPaused(Activity activity) {
	        Adjust.onPause();
	    }
	
	    @Override
	    public void onActivityStopped(Activity activity) { }
	
	    @Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	
	    @Override
	    public void onActivityDestroyed(Activity activity) { }
	}
	
	private void restartApp() {
	
		Intent intent = new Intent(this,StartPageActivity.class);
		// Clearing the task means the start page replaces every open activity, rather than
		// stacking on top of them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(intent);
	}
}
