/*
 * Keeps the application object in a static field once onCreate runs, and lazily builds analytics
 * trackers, caching each in the array slot for its tracker id. Only TrackerName.APP_TRACKER yields
 * a tracker, made from the ga_trackingId string with automatic activity tracking off.
 */
package com.belderen;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.belderen.utils.TrackerName;

public class MSCApplication extends Application {
	
	private Tracker[] mTrackers;
	static MSCApplication INSTANCE;
	
	public static MSCApplication getInstance(){
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTrackers = new Tracker[3];
		
		INSTANCE = this;
		
	}
	
	/**
	 * Needs onCreate to have run first; trackerName is used directly as the array index, so values
	 * above 2 or below 0 throw before the type check.
	 */
	@SuppressWarnings("deprecation")
	public synchronized Tracker getTracker(int trackerName){
		if( mTrackers[trackerName] == null ){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			if( trackerName == TrackerName.APP_TRACKER ){
				mTrackers[trackerName] = analytics.newTracker( getString(R.string.ga_trackingId) );
				mTrackers[trackerName].enableAutoActivityTracking(false);
				
			} else{
				Log.w("talvevan", "/!\\ WARNING /!\\ Errore nel Tipo di Tracker richiesto!");
				return null;
			}
		}
		
		return mTrackers[trackerName];
	}

}
