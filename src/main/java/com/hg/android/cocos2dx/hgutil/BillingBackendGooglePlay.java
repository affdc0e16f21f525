/*
 * Implements in-app purchasing against the Play Store billing service. Each module registers its
 * consumable and managed item identifiers and a signature key, and all modules share one bound
 * service connection and one background worker thread. Requests for billing support, item details,
 * purchases and restores are wrapped as Runnables and queued on the worker, which holds them until
 * the service is connected and then runs them one at a time, reporting outcomes through
 * BillingManager's static fire methods. A purchase launches the buy intent under a request code
 * stored in pendingPurchases, and onActivityResult later matches that code, checks the returned
 * item and signature, and consumes consumable items. init must run before any request because it
 * creates the worker, and disposing the last module unbinds the service and stops the worker.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.billing.Purchase;
import com.hg.android.cocos2dx.hgutil.billing.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play backend implementation for the {@link BillingManager}.
 */
public class BillingBackendGooglePlay implements BillingBackend, IActivityResultListener
{
    /**
     * Property key of the public key used to verify purchase signatures
     */
    public static final String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";
    
    /**
     * One registered item: its store identifier and whether a completed or restored purchase of it
     * should be consumed right away.
     */
    private class ItemData
    {
        /**
         * Compared with the product id sent back by the store, so it must match the store's
         * identifier exactly, case included.
         */
        final String itemIdentifier;
        final boolean isConsumeable;
        
        /**
         * Built only by init, with isConsumeable true for entries from the consumable list and
         * false for entries from the managed list.
         */
        public ItemData(String itemIdentifier, boolean isConsumeable)
        {
            this.itemIdentifier = itemIdentifier;
            this.isConsumeable = isConsumeable;
        }
    }
    
    /**
     * Per-module configuration, created by init and looked up by module identifier when each
     * request runs and when each purchase result arrives.
     */
    private class BillingData
    {
        /**
         * Public Billing Key for Signature Verification
         */
        public String developerKey;
        
        /**
         * Holds the consumable items first and then the managed items, each group in property
         * index order, and the SKU list for detail queries is built in this same order.
         */
        public ArrayList<ItemData> itemData_ = new ArrayList<ItemData>();

        /**
         * Linear search where the first entry with the identifier wins. An id listed as both
         * consumable and managed counts as consumable, because consumables are added first.
         * Unknown ids return false, so they are never consumed.
         */
        public boolean getIsConsumeableItem(String itemIdentifier)
        {
            final int n = itemData_.size();
            for (int i = 0; i < n; ++i)
            {
                if (itemData_.get(i).itemIdentifier.equals(itemIdentifier))
                {
                    return itemData_.get(i).isConsumeable;
                }
            }
            return false;
        }
    }
    
    /**
     * Remembers which module and item a launched buy intent belongs to, because the activity
     * result only carries the request code.
     */
    private class PendingRequest
    {
        public final String moduleIdentifier;
        public final String itemIdentifier;
        public PendingRequest(String moduleIdentifier, String itemIdentifier)
        {
            this.moduleIdentifier = moduleIdentifier;
            this.itemIdentifier = itemIdentifier;
        }
    }
    
    /**
     * Module identifier to its configuration. An empty map in dispose is the signal to unbind the
     * service and stop the worker.
     */
    private HashMap<String, BillingData> backendData_ = new HashMap<String, BillingData>();
    /**
     * Created together with the service connection and shared by every module. Every service call
     * made by request methods goes through its queue.
     */
    private BillingWorkerThread workerThread;
    
    /**
     * Non-null exactly while a bind is held. init uses it to create the connection and worker only
     * once, and dispose uses it to avoid unbinding twice.
     */
    ServiceConnection mServiceConn;
    /**
     * Set when the connection comes up and cleared when it drops. The worker does not start a task
     * while this is null.
     */
    IInAppBillingService mService;
    
    /**
     * Keyed by the request code handed out by PluginRegistry, and each entry is removed when its
     * activity result arrives.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, PendingRequest> pendingPurchases = new HashMap<Integer, PendingRequest>();
    
    /**
     * Each call rereads the module's item lists and key and replaces any earlier entry for the
     * same module, but only the first call with no bound service creates the connection and
     * worker.
     */
    @Override
    public void init(String moduleIdentifier, HashMap<String, String> backendData)
    {
        if (BillingManager.enableLogs)
        {
            Log.i("InAppBilling", "BillingBackendGooglePlay: init(" + moduleIdentifier + ")");
        }
        BillingData data = new BillingData();
        
        // Reads numbered properties until the first missing index. For example, with module "main"
        // and keys main.billingmanager.consumable.item.0 and .1 present but .2 absent, two
        // consumables are registered, and an entry at .3 would be ignored.
        int idx = 0;
        for (;;)
        {
            String identifier = Utility.getStringProperty(moduleIdentifier + "." + "billingmanager.consumable.item" + "." + idx, backendData, true, null);
            if (null == identifier)
            {
                break;
            }
            ItemData itemData = new ItemData(identifier, true);
            data.itemData_.add(itemData);
            ++idx;
            if (BillingManager.enableLogs)
            {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Register consumeable Item " + identifier);
            }
        }
        
        // Same scan for managed items, restarted from index 0 with its own key prefix.
        idx = 0;
        for (;;)
        {
            String identifier = Utility.getStringProperty(moduleIdentifier + "." + "billingmanager.managed.item" + "." + idx, backendData, true, null);
            if (null == identifier)
            {
                break;
            }
            ItemData itemData = new ItemData(identifier, false);
            data.itemData_.add(itemData);
            ++idx;
            if (BillingManager.enableLogs)
            {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Register managed Item " + identifier);
            }
        }
        
        // The key for signature checks comes from "<module>.googleplay.developer.key", with the
        // literal given here used when the property is absent.
        data.developerKey = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_DEVELOPER_KEY, backendData, true, 
                "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        // Stored before the service is bound, so a task that runs right after connection can
        // already find this module.
        backendData_.put(moduleIdentifier, data);

        if (mServiceConn == null)
        {
            if (BillingManager.enableLogs)
            {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Create service connection and worker thread");
            }
            // The callbacks only swap mService and wake the worker. The worker itself decides when
            // queued work may run.
            mServiceConn = new ServiceConnection()
            {
                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    // After a disconnect the worker stops taking new tasks until a later
                    // connection sets the field again and notifies it.
                    mService = null;
                }
                
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    // Notify under the worker's monitor so a worker that found no service goes
                    // back to its check loop and drains tasks queued while unbound.
                    mService = IInAppBillingService.Stub.asInterface(service);
                    synchronized (workerThread)
                    {
                        workerThread.notify();
                    }
                }
            };
            
            // The worker is created before bindService so that workerThread is already set when
            // onServiceConnected locks on it.
            workerThread = new BillingWorkerThread();
            workerThread.start();

            // Explicit intent to the Play Store package with the billing bind action.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Removes one module. The shared connection and worker are torn down only when no module
     * remains.
     */
    @Override
    public void dispose(String moduleIdentifier)
    {
        if (BillingManager.enableLogs)
        {
            Log.i("InAppBilling", "BillingBackendGooglePlay: dispose(" + moduleIdentifier + ")");
        }
        backendData_.remove(moduleIdentifier);
        // The mServiceConn check keeps a repeated dispose after teardown from unbinding or
        // stopping the worker again.
        if (backendData_.size() == 0 && mServiceConn != null)
        {
            if (BillingManager.enableLogs)
            {
                Log.i("InAppBilling", "BillingBackendGooglePlay: destroy service connection and worker thread");
            }
            // Unbinding does not call onServiceDisconnected, so mService keeps its old value. The
            // stopped worker no longer reads it, and a later init binds again and replaces it.
            getActivity().unbindService(mServiceConn);
            mServiceConn = null;
            workerThread.dispose();
            workerThread = null;
        }
    }

    /**
     * Reports true only for an OK response for the "inapp" type. Any other code or a
     * RemoteException falls through to a single false report.
     */
    @Override
    public void isBillingSupported(final String moduleIdentifier)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (BillingManager.enableLogs)
                {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: isBillingSupported(" + moduleIdentifier + ")");
                }
                String packageName = getActivity().getPackageName();
                try
                {
                    // Runs on the worker, so this remote call blocks only that thread and not the
                    // caller.
                    int response = mService.isBillingSupported(apiVersion, packageName, "inapp");
                    if (BillingManager.enableLogs)
                    {
                        Log.i("InAppBilling", "BillingBackendGooglePlay: isBillingSupported returned response: " + response);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK)
                    {
                        BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier, true);
                        return;
                    }
                }
                catch (RemoteException e)
                {
                    if (BillingManager.enableLogs)
                    {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
                    }
                }
                BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier, false);
            }
        };
        
        // Returns at once. The answer arrives later through
        // BillingManager.fireOnInAppPurchaseSupported from the worker thread.
        workerThread.scheduleRunnable(r);
    }

    /**
     * Queries store details for every registered item of the module and fires one information
     * event per item returned, then a finished event.
     */
    @Override
    public void requestItemInformation(final String moduleIdentifier)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (BillingManager.enableLogs)
                {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: isBillingSupported(" + moduleIdentifier + ")");
                }
                // Looked up when the task runs, not when it was queued, so a module disposed in
                // between only produces a warning and no events.
                final BillingData backendData = backendData_.get(moduleIdentifier);
                if (backendData != null)
                {
                    ArrayList<String> skuList = new ArrayList<String> ();
                    final int n = backendData.itemData_.size();
                    for (int i = 0; i < n; ++i)
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: Request Info for Item: " 
                                    + backendData.itemData_.get(i).itemIdentifier);
                        }
                        skuList.add(backendData.itemData_.get(i).itemIdentifier);
                    }
                    // The service reads the SKU list from "ITEM_ID_LIST". All of the module's
                    // items go out in one request, consumable and managed alike.
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    String packageName = getActivity().getPackageName();
                    try
                    {
                        // The returned bundle's RESPONSE_CODE goes through
                        // getResponseCodeFromBundle, so a bundle without a code counts as an error
                        // and no items are reported.
                        Bundle skuDetails = mService.getSkuDetails(apiVersion, packageName, "inapp", querySkus);
                        int response = getResponseCodeFromBundle(skuDetails);
                        
                        if (BillingManager.enableLogs)
                        {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: getSkuDetails returned response: " + response);
                        }
                        
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            if (BillingManager.enableLogs)
                            {
                                Log.i("InAppBilling", "BillingBackendGooglePlay: Response contains " + responseList.size() + " items");
                            }
                            
                            // Each entry is a JSON string, and productId, title and price are
                            // required. A JSONException on one entry skips all entries after it,
                            // though earlier ones were already reported.
                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);
                                String itemIdentifier = object.getString("productId");
                                String itemPrice = object.getString("price");
                                String itemName = object.getString("title");
                                
                                if (BillingManager.enableLogs)
                                {
                                    Log.i("InAppBilling", "BillingBackendGooglePlay: received item information: " 
                                            + itemIdentifier + " Name: " + itemName + " Price: " + itemPrice);
                                }

                                BillingManager.fireOnReceivedItemInformation(moduleIdentifier, itemName, itemIdentifier, itemPrice);
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
                        }
                    }
                    catch (JSONException e)
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.e("InAppBilling", "BillingBackendGooglePlay: exception parsing the server response", e);
                        }
                    }
                    // Fired after success, a non-OK response or any caught exception, so callers
                    // always get an end marker for a module that exists.
                    BillingManager.fireOnReceivedItemInformationFinished(moduleIdentifier);
                }
                else
                {
                    if (BillingManager.enableLogs)
                    {
                        Log.w("InAppBilling", "BillingBackendGooglePlay: invalid module");
                    }
                }
            }
        };
        
        workerThread.scheduleRunnable(r);
    }

    /**
     * Asks the service for a buy intent and launches it. The result comes back asynchronously
     * through onActivityResult, and any failure before launch is reported here with code 8.
     */
    @Override
    public void requestPurchase(final String moduleIdentifier, final String itemID)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (BillingManager.enableLogs)
                {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: requestPurchase(" + moduleIdentifier + ", " + itemID + ")");
                }
                String packageName = getActivity().getPackageName();
                try
                {
                    // The last argument is the developer payload, sent as null, so the returned
                    // purchase carries no payload to compare.
                    Bundle buyIntentBundle = mService.getBuyIntent(apiVersion, packageName, itemID, "inapp", null);
                    int response = getResponseCodeFromBundle(buyIntentBundle);
                    if (BillingManager.enableLogs)
                    {
                        Log.i("InAppBilling", "BillingBackendGooglePlay: getBuyIntent returned response: " + response);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK)
                    {
                        // The PendingIntent under "BUY_INTENT" is what opens the store's purchase
                        // screen.
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                        PendingRequest request = new PendingRequest(moduleIdentifier, itemID);

                        // The listener is registered and the request stored before the intent is
                        // launched, so the result callback can always find the entry for its code.
                        int requestCode = PluginRegistry.registerActivityResultListener(BillingBackendGooglePlay.this);
                        pendingPurchases.put(requestCode, request);
                        if (BillingManager.enableLogs)
                        {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: RequestCode for purchasing item " + itemID + ": " + requestCode);
                        }
                        // Launched from the worker thread through the activity. The empty Intent
                        // and zero flag arguments add nothing to the sender's own intent.
                        getActivity().startIntentSenderForResult(
                                pendingIntent.getIntentSender(), 
                                requestCode,
                                new Intent(), 
                                0, 
                                0, 
                                0);
                        // Success ends here. Completion or failure is reported later by
                        // onActivityResult, not by this task.
                        return;
                    }
                }
                catch (RemoteException e)
                {
                    if (BillingManager.enableLogs)
                    {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
                    }
                }
                catch (IntentSender.SendIntentException e)
                {
                    if (BillingManager.enableLogs)
                    {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception sending purchase intent", e);
                    }
                }
                // Reached after a non-OK buy-intent response or either exception. Code 8 is the
                // value this class uses for every failure other than a user cancel.
                BillingManager.fireOnFailedTransaction(moduleIdentifier, itemID, 8);
            }
        };

        workerThread.scheduleRunnable(r);
    }

    /**
     * Only request codes that requestPurchase stored in pendingPurchases lead to a transaction
     * report, and each is handled once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (BillingManager.enableLogs)
        {
            Log.i("InAppBilling", "BillingBackendGooglePlay: Received activity result: " + requestCode);
        }
        
    	PendingRequest request = pendingPurchases.remove(requestCode); // Retrieve request and automatically invalidate it as this requestCode is only valid once
    	// Unregisters even when no pending request exists, so a stray code does not keep this
    	// listener attached.
    	PluginRegistry.unregisterActivityResultListener(requestCode);
    	
    	if (request == null)
        {
    		Log.e("InAppBilling", "BillingBackendGooglePlay: Cannot find a pending request for code " + requestCode);
    		return;
        }

    	final String itemIdentifier = request.itemIdentifier;
        String moduleIdentifier = request.moduleIdentifier;

        if (BillingManager.enableLogs)
        {
            Log.i("InAppBilling", "BillingBackendGooglePlay: Pending Request Info: " 
                    + moduleIdentifier + " Item: " + itemIdentifier);
        }
        
        // Without result data there is nothing to verify, so the purchase is reported as failed
        // with code 8.
        if (data == null)
        {
            if (BillingManager.enableLogs)
            {
                Log.e("InAppBilling", "BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
            }
            BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
            return;
        }
        
        // A missing RESPONSE_CODE extra defaults to 0, the OK value, so the activity result code
        // alone decides that case.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        
        // Success needs both an OK activity result and an OK billing response, plus purchase data
        // and signature. Any missing part makes it a failure.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) 
        {
            if (purchaseData == null || dataSignature == null)
            {
                if (BillingManager.enableLogs)
                {
                    Log.e("InAppBilling", "BillingBackendGooglePlay: Could not determine purchase or signature data");
                }
                BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
            }
            else
            {
                try
                {
                    Purchase purchase = new Purchase(purchaseData, dataSignature);
                    // Rejects purchase data for a different product than the one requested, so one
                    // item's result cannot be credited as another's.
                    if (!purchase.getSku().equals(itemIdentifier))
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.e("InAppBilling", "BillingBackendGooglePlay: Unexpected Item Identifier in purchase data: " + purchase.getSku());
                        }
                        BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                        return;
                    }
                    // The module is looked up again because it may have been disposed while the
                    // purchase screen was open, and its key is needed to verify the signature.
                    BillingData backendData = backendData_.get(moduleIdentifier);
                    if (backendData == null)
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.e("InAppBilling", "BillingBackendGooglePlay: invalid module");
                        }
                        BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                        return;
                    }
                    // Verify signature.
                    if (!Security.verifyPurchase(backendData.developerKey, purchaseData, dataSignature)) 
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.e("InAppBilling", "BillingBackendGooglePlay: Signature verification failed");
                        }
                        BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                    }
                    else
                    {
                        if (BillingManager.enableLogs)
                        {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: Purchase Success");
                        }
                        // Completion is reported before the consume call, so the game gets the
                        // item even if consuming then fails. That failure is swallowed in
                        // requestConsumePurchase.
                        BillingManager.fireOnCompleteTransaction(moduleIdentifier, itemIdentifier);
                        // Managed items are never consumed here, so they stay owned and are
                        // returned again by a later restore.
                        if (backendData.getIsConsumeableItem(itemIdentifier))
                        {
                            if (BillingManager.enableLogs)
                            {
                                Log.i("InAppBilling", "BillingBackendGooglePlay: Consuming purchase: " + purchase.getToken());
                            }
                            requestConsumePurchase(purchase.getToken());
                        }
                    }
                }
                catch (JSONException e)
                {
                    if (BillingManager.enableLogs)
                    {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception parsing the server response", e);
                    }
                    BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                }
            }
        }
        else if (resultCode == -1)
        {
            if (BillingManager.enableLogs)
            {
                Log.e("InAppBilling", "BillingBackendGooglePlay: Error processing purchase request");
            }
            BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            if (BillingManager.enableLogs)
            {
                Log.e("InAppBilling", "BillingBackendGooglePlay: Error processing purchase request: User cancelled");
            }

            BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 1);
        }
        else
        {
            if (BillingManager.enableLogs)
            {
                Log.e("InAppBilling", "BillingBackendGooglePlay: Error processing purchase request: Unkown error");
            }
            BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
        }
    }

    /**
     * Queues one task that walks every page of owned "inapp" purchases and reports each verified
     * one.
     */
    @Override
    public void requestRestoreTransactions(final String moduleIdentifier)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (BillingManager.enableLogs)
                {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: requestRestoreTransactions(" + moduleIdentifier + ")");
                }
                // Starts with a null continuation token to ask for the first page.
                restoreTransactionRecursive(moduleIdentifier, null);
            }
        };
        
        workerThread.scheduleRunnable(r);
    }
    
    /**
     * Handles one page of owned purchases and then calls itself with the page's continuation
     * token. A null token ends the chain, so there is one call per page, all on the worker thread.
     */
    private void restoreTransactionRecursive(String moduleIdentifier, String continuationToken)
    {
        try
        {
            String packageName = getActivity().getPackageName();
            // Passing the previous page's token asks for the next page. A RemoteException is
            // caught below and ends the restore without any further event.
            Bundle ownedItems = mService.getPurchases(apiVersion, packageName, "inapp", continuationToken);
            
            int response = getResponseCodeFromBundle(ownedItems);
            if (BillingManager.enableLogs)
            {
                Log.i("InAppBilling", "BillingBackendGooglePlay: getPurchases returned response: " + response);
            }
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                // The item, data and signature lists are parallel arrays, so entry i of each
                // belongs to the same purchase.
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                String token = ownedItems.getString(RESPONSE_INAPP_CONT_TOK);
                
                // If any list is missing, nothing from this page is reported and the continuation
                // token is ignored, which ends the restore.
                if (signatureList == null || ownedSkus == null || purchaseDataList == null)
                {
                    if (BillingManager.enableLogs)
                    {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: error restoring transactions: Invalid data");
                    }
                }
                else
                {
                    // Iterates by the purchase data list's size and reads the same index from the
                    // other two lists.
                    for (int i = 0; i < purchaseDataList.size(); ++i) 
                    {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        
                        if (BillingManager.enableLogs)
                        {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: Restoring purchase for item " + sku);
                        }
                        
                        // Looked up for every entry. If the module was disposed, the restore stops
                        // at once, skipping the remaining entries and pages.
                        BillingData backendData = backendData_.get(moduleIdentifier);
                        if (backendData == null)
                        {
                            if (BillingManager.enableLogs)
                            {
                                Log.e("InAppBilling", "BillingBackendGooglePlay: invalid module");
                            }
                            return;
                        }
                        
                        // Verify signature.
                        if (!Security.verifyPurchase(backendData.developerKey, purchaseData, signature)) {
                            if (BillingManager.enableLogs)
                            {
                                Log.e("InAppBilling", "BillingBackendGooglePlay: Signature verification failed");
                            }
                        }
                        else
                        {
                            try
                            {
                                // Parsed only after the signature check passes, so unverified data
                                // is never reported.
                                Purchase purchase = new Purchase(purchaseData, signature);
                                String purchasedSku = purchase.getSku();
                                if (BillingManager.enableLogs)
                                {
                                    Log.i("InAppBilling", "BillingBackendGooglePlay: Restore Success");
                                }
                                // Reports the product id from the signed purchase JSON, not the
                                // unsigned entry in ownedSkus.
                                BillingManager.fireOnRestoreTransaction(moduleIdentifier, purchasedSku);
                                if (backendData.getIsConsumeableItem(purchasedSku))
                                {
                                    if (BillingManager.enableLogs)
                                    {
                                        Log.i("InAppBilling", "BillingBackendGooglePlay: Consuming purchase: " + purchase.getToken());
                                    }
                                    requestConsumePurchase(purchase.getToken());
                                }
                            }
                            catch (JSONException e)
                            {
                                if (BillingManager.enableLogs)
                                {
                                    Log.e("InAppBilling", "BillingBackendGooglePlay: exception parsing the server response", e);
                                }
                            }
                        }
                    }

                    // Pages are only followed after a page with all three lists present, and each
                    // page adds one level of recursion.
                    if (token != null)
                    {
                        restoreTransactionRecursive(moduleIdentifier, token);
                    }
                }
            }
        }
        catch (RemoteException e)
        {
            if (BillingManager.enableLogs)
            {
                Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
            }
        }
    }
    
    /**
     * Every package-name lookup, bind and intent launch goes through the Application instance,
     * which is an Activity.
     */
    private Activity getActivity()
    {
        return Application.getInstance();
    }

    /**
     * Called on whichever thread delivered the result: the worker during restore, or the
     * activity-result caller after a purchase. A RemoteException is swallowed, so a failed consume
     * is not reported to BillingManager.
     */
    private void requestConsumePurchase(String token)
    {
        String packageName = getActivity().getPackageName();
        try
        {
            mService.consumePurchase(apiVersion, packageName, token);
        }
        catch (RemoteException remEx)
        {
        }
    }

    /**
     * The service returns the code boxed in a Bundle, so Integer and Long are both accepted and
     * converted to int.
     */
    private int getResponseCodeFromBundle(Bundle b)
    {
        // A missing code maps to BILLING_RESPONSE_RESULT_ERROR (-1), which no caller treats as OK,
        // so that request counts as failed.
        Object code = b.get("RESPONSE_CODE");
        if (code == null)
        {
            return BILLING_RESPONSE_RESULT_ERROR;
        }
        else if (code instanceof Integer)
        {
            return ((Integer)code).intValue();
        }
        else if (code instanceof Long)
        {
            // Narrowing cast keeps the low 32 bits of the long value.
            return (int)((Long)code).longValue();
        }

        return 0;
    }
    
    /**
     * Single consumer of queued service work. It sleeps on its own monitor until both a connected
     * service and a queued task exist, then runs the tasks one by one in FIFO order.
     */
    private class BillingWorkerThread extends Thread
    {
        /**
         * A concurrent queue, because tasks are added from the calling threads while this thread
         * polls.
         */
        private Queue<Runnable> workerQueue = new ConcurrentLinkedQueue<Runnable>();
        /**
         * Cleared only by dispose. Both loops check it, and tasks still queued after it is cleared
         * are never run.
         */
        private boolean isActive = true;

        public BillingWorkerThread()
        {
            super("BillingWorkerThread");
        }
        
        @Override
        public void run()
        {
            // After each task the outer loop checks isActive again, so a dispose during a long
            // task takes effect once that task returns.
            while (isActive)
            {
                // Wait until the service is connected and work is queued
                while (true)
                {
                    // Checked before waiting, so work queued, or a connection made, before the
                    // thread reached this point is not missed.
                    if (mService != null && workerQueue.size() > 0)
                    {
                        break;
                    }
                    // Any notify ends the wait, whether it comes from scheduleRunnable,
                    // onServiceConnected or dispose. The loop then checks the conditions again,
                    // and an InterruptedException is ignored the same way.
                    synchronized (this)
                    {
                        try
                        {
                            this.wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // After each wake-up the flag is checked first, so dispose ends the thread
                    // even while the service is unbound or the queue is empty.
                    if (isActive == false)
                    {
                        return;
                    }
                }
                // The inner loop guarantees a non-empty queue, and this thread is the only
                // consumer, so the null check only guards the poll.
                Runnable runner = workerQueue.poll();
                if (runner != null)
                {
                    runner.run();
                }
            }
        }
        
        /**
         * The task is enqueued before the notify, so the woken worker sees it when it checks the
         * queue.
         */
        public void scheduleRunnable(Runnable runner)
        {
            workerQueue.add(runner);
            synchronized (this)
            {
                this.notify();
            }
        }
        
        /**
         * Stops the thread without interrupting it. A wait in progress is woken by the notify, and
         * a running task finishes first.
         */
        public void dispose()
        {
            isActive = false;
            synchronized (this)
            {
                this.notify();
            }
        }
    }
    
    /**
     * Billing API version sent with every service call in this class.
     */
    private static final int apiVersion = 3;

    /** BILLING API CONSTANTS **/
    private static final int BILLING_RESPONSE_RESULT_OK                 =  0;
    /**
     * Returned by getResponseCodeFromBundle when a bundle has no RESPONSE_CODE.
     */
    private static final int BILLING_RESPONSE_RESULT_ERROR              =-1;

    /**
     * Sub response: inapp purchase data list (converted to long stringified JSON obj). 
     * Owned item keys can be queried over multiple consecutive requests.
     */
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /**
     * Sub response: SKUs of the owned items.
     */
    static final String RESPONSE_INAPP_ITEM_LIST          = "INAPP_PURCHASE_ITEM_LIST";
    /**
     * Sub response: inapp purchase signature list as base 64 strings. 
     * Owned item keys can be queried over multiple consecutive requests.
     */
    static final String RESPONSE_INAPP_SIGNATURE_LIST     = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Sub response: continuation token for queries with huge lists of owned items
     */
    static final String RESPONSE_INAPP_CONT_TOK           = "INAPP_CONTINUATION_TOKEN";

    /**
     * Response key of the buy intent.
     */
    private static final String RESPONSE_BUY_INTENT        = "BUY_INTENT";
}
