/*
 * Shows a rate-me dialog whose texts and target URL are read in init. The rate-now button reports
 * id 0 through DialogManager and then opens the URL with an ACTION_VIEW intent; the later button
 * and cancelling both report id 1. The URL comes from the rateme.url property or, when that is
 * absent, a market link for this app's package.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendRateme  extends DialogBackend {

	private static final String BACKEND_KEY_TITLE 		 		= "rateme.title";
	private static final String BACKEND_KEY_MESSAGE 		 	= "rateme.message";
	private static final String BACKEND_KEY_RATE_NOW_BUTTON	 	= "rateme.rate.button";
	private static final String BACKEND_KEY_RATE_LATER_BUTTON 	= "rateme.later.button";
	private static final String BACKEND_KEY_RATE_TIMEOUT 		= "rateme.timeout.";
	private static final String BACKEND_KEY_RATE_URL 		 	= "rateme.url";
	
	private String dialogTitle;
	private String dialogMessage;
	private String rateMeNowButtonText;
	private String rateMeLaterButtonText;
	private Uri    rateMeURL;

	@Override
	public void dispose( String moduleIdentifier ) { }
	
	@Override
	public void init( String moduleIdentifier, HashMap<String, String> properties ) {
		super.init( moduleIdentifier, properties );

		dialogTitle 			= Utility.getStringProperty( moduleIdentifier + "."+ BACKEND_KEY_TITLE, 				properties, true, "");
		dialogMessage 			= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_MESSAGE, 				properties, true, "");
		rateMeNowButtonText 	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_RATE_NOW_BUTTON,		properties, true, "");
		rateMeLaterButtonText	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_RATE_LATER_BUTTON, 	properties, true, "");
		
		// Read with null as the last argument, so the branch below can take the market fallback.
		String	rateURL 		= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_RATE_URL,			 	properties, true, null );
				
		if ( rateURL != null ) {
			rateMeURL = Uri.parse( rateURL );
		} else {
			ApplicationInfo ai = Cocos2dxActivity.getContext().getApplicationInfo();
			rateMeURL = Uri.parse("market://details?id=" + ai.packageName);
		}
	}

	@Override
	public void requestDialog( int type, final String moduleIdentifier ) {
		Activity act = Cocos2dxActivity.getInstance();

		// Posted to the UI thread, where Android builds dialogs; the dialog appears after
		// requestDialog has returned.
		act.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle( dialogTitle );
				dialog.setMessage( dialogMessage );
				
				// Later sits in the negative slot and rate-now in the positive; both go to
				// onRatemeClicked and differ only in openURL.
				dialog.setNegativeButton( rateMeLaterButtonText, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						onRatemeClicked( moduleIdentifier, false );
					}
				});

				dialog.setPositiveButton( rateMeNowButtonText, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) 
					{ 
						onRatemeClicked( moduleIdentifier, true );
					}
				});
				
				// Cancelling is treated like the later button: id 1 and no URL opened.
				dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onRatemeClicked( moduleIdentifier, false );
					}
				});

				dialog.create();
				dialog.show();
			}
		});
	}
	
	private void onRatemeClicked( String moduleIdentifier, boolean openURL ) {
		
		if ( openURL ) {
			if ( this.getLogsEnabled() ) {
				Log.e(TAG, "Rateme clicked");
			}

			// button id 0: rate now
			DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 0 );
			// The button event is already sent, so it counts as a rate-now click even when no app
			// handles the URL.
			try {
				Cocos2dxActivity.getContext().startActivity( new Intent(Intent.ACTION_VIEW, rateMeURL) );
			} catch ( ActivityNotFoundException e ) {
				// Logged whatever the log flag is, and nothing else is reported.
				Log.e(TAG, "No app opens " + rateMeURL);
			}
		} else {
			if ( this.getLogsEnabled() ) {
				Log.e(TAG, "Rateme canceled");
			}
			
			// button id 1: rate later
			DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 1 );
		}
	}
}
