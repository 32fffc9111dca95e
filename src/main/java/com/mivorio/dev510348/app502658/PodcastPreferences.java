/*
 * Shows the app's preference screen from an XML resource and keeps each list preference's summary
 * showing its chosen entry. A shared-preferences listener, registered only between onResume and
 * onPause, refreshes the summary on each change. getDefaultPlayMode lets other code read the
 * stored default play mode without opening this screen.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences 
	extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener  {

	private ListPreference playModePreference;
	
	/**
	 * Returns STREAM when nothing is stored. A stored value must be a PlayMode constant name,
	 * because valueOf throws for any other.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode result = PlayMode.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			String playMode = prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name());
			result = PlayMode.valueOf(playMode);
		}
		return result;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureDisplay(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		
		PreferenceScreen prefs = getPreferenceScreen();
		// Cached so onResume can set its summary from the selected entry.
		playModePreference = (ListPreference)prefs.findPreference("DEFAULT_PLAY_MODE");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Set here because the change listener fires only for later edits, not for the value
    	// already stored.
    	playModePreference.setSummary(playModePreference.getEntry().toString());
    	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp != null) {
			// Registered in onResume and removed in onPause, so summaries update only while the
			// screen is in the foreground.
			sp.registerOnSharedPreferenceChangeListener(this);
		}
    }

    @Override
    protected void onPause() {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	if (sp != null) {
    		sp.unregisterOnSharedPreferenceChangeListener(this);
    	}
    	super.onPause();
    }

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    	// Keys without a list preference on this screen are ignored.
    	Preference p = findPreference(key);
    	if (p instanceof ListPreference) {
    		((ListPreference)p).setSummary(((ListPreference)p).getEntry());
    	}
	}

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
            super.onStop();
            LifecycleHelper.onStop(this);
    }

}
