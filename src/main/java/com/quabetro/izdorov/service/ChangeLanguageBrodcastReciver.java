/*
 * Reacts to a broadcast by calling HPModel.reInitLocale. In the online build, if the device
 * language no longer matches the model's locale, it first flags the app for restart.
 */
package com.quabetro.izdorov.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;

import java.util.Locale;

public class ChangeLanguageBrodcastReciver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	boolean isOnlineApp = HPApplication.getInstance().getResources().getBoolean(R.bool.isOnlineApp);
    	
    	if(isOnlineApp){
    		// This comparison runs before reInitLocale below, so it sees the model's locale as it
    		// was before this broadcast.
    		if(!Locale.getDefault().getLanguage().equals(HPModel.getInstance().getLocale().getLanguage())){
    			HPApplication.getInstance().setIsRestartApp(true);
    			// The termination indicator is cleared together with the restart flag, and only in
    			// the online build when the languages differ.
    			HPApplication.getInstance().setTerminationIndicator(null);
			}
		}
    	
    	HPModel.getInstance().reInitLocale();
    	
    }
    
    
}
