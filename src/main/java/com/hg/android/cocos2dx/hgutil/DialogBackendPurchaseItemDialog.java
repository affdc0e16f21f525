/*
 * Shows a purchase offer dialog whose texts and item settings come from module-prefixed properties
 * read in init. requestDialog builds it on the UI thread with a back button that is always
 * present. A store button appears only when both store item and store module are set, and a
 * virtual-currency button only when both of those are set. Each click, and cancelling, reports a
 * button id through DialogManager (0 back, 1 store, 2 virtual currency); the item and module
 * values themselves are not passed on.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendPurchaseItemDialog extends DialogBackend {
	private static final String BACKEND_KEY_TITLE		 					= "purchase.title";
	private static final String BACKEND_KEY_MESSAGE 		 				= "purchase.message";
	private static final String BACKEND_KEY_BACK_BUTTON 	 				= "purchase.back.button";
	private static final String BACKEND_KEY_STORE_BUTTON 					= "purchase.store.button";
	private static final String BACKEND_KEY_STORE_ITEM						= "purchase.store.item";
	private static final String BACKEND_KEY_STORE_MODULE					= "purchase.store.module";
	private static final String BACKEND_KEY_VIRTUAL_CURRENCY_ITEM			= "purchase.virtual.currency.item";
	private static final String BACKEND_KEY_VIRTUAL_CURRENCY_MODULE		= "purchase.virtual.currency.module";
	private static final String BACKEND_KEY_VIRTUAL_CURRENCY_BUTTON  		= "purchase.virtual.currency.button";

	private String dialogTitle;
	private String dialogMessage;
	private String dialogBackButton;
	private String dialogPurchaseStoreButton;
	private String dialogPurchaseFreeButton;
	private String storeItem;
	private String storeModule;
	private String virtualCurrencyItem;
	private String virtualCurrencyModule;
	
	@Override
	public void dispose( String moduleIdentifier ) { }
	
	@Override
	public void init( String moduleIdentifier, HashMap<String, String> properties ) {
		super.init( moduleIdentifier, properties );

		// Keys are the module identifier, a dot and the key, so module "shop" reads
		// "shop.purchase.title".
		dialogTitle 			= Utility.getStringProperty( moduleIdentifier + "."+ BACKEND_KEY_TITLE, 				properties, true, "");
		dialogMessage 			= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_MESSAGE, 				properties, true, "");
		dialogBackButton 		= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_BACK_BUTTON, 			properties, true, "");
		dialogPurchaseStoreButton 	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_STORE_BUTTON, 			properties, true, "");
		dialogPurchaseFreeButton 	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_VIRTUAL_CURRENCY_BUTTON, properties, true, "");
		
		// Read with null rather than "" as the last argument; a null item or module hides the
		// matching button in requestDialog.
		storeItem				= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_STORE_ITEM, 			properties, true, null);
		storeModule				= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_STORE_MODULE, 		properties, true, null);
		virtualCurrencyItem		= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_VIRTUAL_CURRENCY_ITEM, properties, true, null);
		virtualCurrencyModule	= Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_VIRTUAL_CURRENCY_MODULE, properties, true, null);
	}

	@Override
	public void requestDialog( int type, final String moduleIdentifier ) {
		Activity act = Cocos2dxActivity.getInstance();

		// Posted to the UI thread, where Android builds dialogs, so requestDialog returns before
		// the dialog shows.
		act.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle( dialogTitle );
				dialog.setMessage( dialogMessage );
				
				// Set without a condition, so the dialog always offers a way back.
				dialog.setPositiveButton( dialogBackButton, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						onBackClicked( moduleIdentifier );
					}
				});

				// Example: store item and module set but virtual-currency module missing gives a
				// dialog with only the back and store buttons.
				if ( storeItem != null && storeModule != null ) {
					dialog.setNeutralButton( dialogPurchaseStoreButton, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) 
						{ 
							onPurchaseStoreClicked( moduleIdentifier );
						}
					});
				}

				// Uses the negative slot, labelled from the purchase.virtual.currency.button
				// property.
				if ( virtualCurrencyItem != null && virtualCurrencyModule != null ) {
					dialog.setNegativeButton( dialogPurchaseFreeButton, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) 
						{ 
							onPurchaseFreeClicked( moduleIdentifier );
						}
					});
				}

				// Cancelling reports id 0, the same as the back button.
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
	
	private void onBackClicked( String moduleIdentifier ) {
		// button id 0: back
		DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 0 );
	}
	
	private void onPurchaseStoreClicked( String moduleIdentifier ) {
		// button id 1: store purchase
		DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 1 );
	}

	private void onPurchaseFreeClicked( String moduleIdentifier ) {
		// button id 2: virtual currency purchase
		DialogManager.fireOnDialogButtonClicked( moduleIdentifier, 2 );
	}
}
