/*
 * Shows an information dialog whose texts and policy link come from module-prefixed properties
 * read once in init. requestDialog builds the dialog on the UI thread. Its back button and
 * cancelling report button id 1 through DialogManager. Its policy button reports id 0 and then
 * opens the policy URL, either in a web view or through an ACTION_VIEW intent.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendInfoDialog extends DialogBackend {
	private final static String BACKEND_KEY_TITLE		 		= "info.title";
	private final static String BACKEND_KEY_MESSAGE 		 	= "info.message";
	private final static String BACKEND_KEY_BACK_BUTTON 	 	= "info.back.button";
	private final static String BACKEND_KEY_POLICY_BUTTON 	 	= "info.policy.button";
	private final static String BACKEND_KEY_CUSTOM_TEXT   	 	= "info.custom.text";
	private final static String BACKEND_KEY_POLICY_URL   	 	= "info.policy.url";
	private final static String BACKEND_KEY_USE_WEBVIEW  	 	= "info.use.webview";

	
	/**
	 * Parsed once in init; onPolicyClicked uses it for both the web view and the intent.
	 */
	private Uri			policyURL;
	private	boolean 	dialogUseWebView;
	private	String 		dialogTitle;
	private	String		dialogMessage;
	private	String		dialogBackButton;
	private	String		dialogPolicyButton;

	@Override
	public void dispose( String moduleIdentifier ) { }
	
	@Override
	public void init( String moduleIdentifier, HashMap<String, String> properties ) {
		super.init( moduleIdentifier, properties );

		// Keys are the module identifier, a dot and the key, so module "about" reads
		// "about.info.title".
		dialogTitle 		= Utility.getStringProperty( moduleIdentifier + "."+ BACKEND_KEY_TITLE, 		properties, true, "");
		dialogMessage 		= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_MESSAGE, 		properties, true, "");
		dialogBackButton 	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_BACK_BUTTON, 	properties, true, "");
		dialogPolicyButton 	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_POLICY_BUTTON, 	properties, true, "");
		
		dialogUseWebView	= Utility.getBooleanProperty( moduleIdentifier + "." + BACKEND_KEY_USE_WEBVIEW, 	properties, true, false);
		String urlString 	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_POLICY_URL, 	properties, true, "");

		policyURL 			= Uri.parse( urlString );
	}
	
	@Override
	public void requestDialog( int type, final String moduleIdentifier ) {
		Activity act = Cocos2dxActivity.getInstance();

		// Android dialogs are built on the UI thread, so the work is posted there and
		// requestDialog returns before the dialog appears.
		act.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle( dialogTitle );
				dialog.setMessage( dialogMessage );
				
				// The positive slot holds the back label and the negative slot the policy label,
				// while the ids reported are 1 for back and 0 for policy.
				dialog.setPositiveButton( dialogBackButton, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						onBackClicked( moduleIdentifier );
					}
				});

				dialog.setNegativeButton( dialogPolicyButton, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) 
					{ 
						onPolicyClicked( moduleIdentifier );
					}
				});

				// Cancelling the dialog reports the same id as the back button.
				dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onBackClicked( moduleIdentifier );
					}
				});

				dialog.create();
				dialog.show();
			}
		});
	}
	
	private void onPolicyClicked( String moduleIdentifier ) {
		// button id 0: policy
		DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 0 );
		
		// The click is reported before the URL is opened.
		if ( dialogUseWebView ) {
			// Passes the policy button label, the URL string and the back button label to the web
			// view helper.
			Utility.openWebViewForUrl( dialogPolicyButton, policyURL.toString(), dialogBackButton );
		} else {
			Cocos2dxActivity.getContext().startActivity( new Intent(Intent.ACTION_VIEW, policyURL) );
		}
	}
	
	private void onBackClicked( String moduleIdentifier ) {
		// button id 1: back
		DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 1 );
	}
}
