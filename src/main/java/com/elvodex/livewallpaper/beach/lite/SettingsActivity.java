/*
 * Shows the lite version's upgrade screen, with buttons for free settings, the full version, more
 * wallpapers and closing. Buying depends on the store the build targets: the billing service
 * reports through a PurchaseObserver registered in ResponseHandler, the Amazon purchasing SDK
 * reports to an observer registered on each start, and any other build opens a store page by URL.
 * Every successful upgrade path ends in handleInAppItemPurchase, which announces the upgrade,
 * opens the full settings and closes this screen. For the billing service, a Handler timeout asks
 * for restored transactions when no purchase state change arrives.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity
{
	
	private static final String LOGTAG = Prefs.createLogtag("SettingsActivity");
	
	/**
	 * Lets the anonymous listeners and inner observers reach the activity.
	 */
	Activity thisActivity = this;
	
	/**
	 * How long to wait after an accepted purchase request for a state change before forcing a
	 * restore.
	 */
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 1000 * 10;
	private Handler mHandler = null;
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	/**
	 * Set to true only by onBillingSupported. Until that callback arrives, a full-version click
	 * opens the store page instead.
	 */
	private boolean isBillingSupported = false;
	
	private Button buttonFreeSettings;
	private Button buttonFullVersion;
	private Button buttonMoreWallpapers;
	private Button buttonClose;
	
	private String skuMarketPrefix;
	
	private void handleInAppItemPurchase(String sku) {
		// Only the upgrade item changes settings, but the screen is closed for any SKU.
		if (sku.equals(Consts.INAPP_ITEM_UPGRADE)) {
			String upgradeApp = "App has been upgraded!";
			Toast.makeText(this, upgradeApp, Toast.LENGTH_LONG).show();
			// Live wallpaper builds open Prefs directly. Screensaver builds load ProjectPrefs in
			// this package by name, and a missing class is only logged.
			if (Prefs.IS_LW) {
				startActivity(new Intent(this, Prefs.class));
			} else if (Prefs.IS_SS) {
				try {
					startActivity(new Intent(this, Class.forName(getPackageName() + ".ProjectPrefs")));
				} catch (ClassNotFoundException e) {
					Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
				}
			} else {
				Log.e(LOGTAG, "error finding upgraded settings");
			}
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (!Prefs.isLite(this)) {
			finish();
		}
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_activity_layout);
		
		String sku = getString(R.string.sku_name);
		
		this.skuMarketPrefix = getString(R.string.sku_market_prefix);
		
		// The billing service and its observer are created here and torn down in onDestroy. The
		// observer is registered so billing responses reach it.
		if (Prefs.isMkSku(this)) {
			mHandler = new Handler();;
			mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
			createService();
			ResponseHandler.register(mInAppPurchaseObserver);
			
            if (!mBillingService.checkBillingSupported()) {
            	isBillingSupported = false;
            }
		}
		
		buttonFreeSettings = (Button) findViewById(R.id.button_free_settings);
		buttonFullVersion = (Button) findViewById(R.id.button_full_version);
		// The button is hidden for the ns SKU or an empty market prefix; the prefix is the start
		// of the store URL that openSkuMarketToPro builds.
		if (sku.equals("ns") || this.skuMarketPrefix.equals("")) {
			buttonFullVersion.setVisibility(View.GONE);
		}
		buttonMoreWallpapers = (Button) findViewById(R.id.button_more_wallpapers);
		buttonClose = (Button) findViewById(R.id.button_close);
		
		buttonFreeSettings.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				FlurryUtils.logEvent("btn_free_settings_pressed");
				Prefs.openBothSettingsActivity(SettingsActivity.this);
			}
		});
		
		buttonFullVersion.setOnClickListener(new View.OnClickListener()
		{
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v)
			{
				
				FlurryUtils.logEvent("btn_get_full_version_pressed");
				
				handleButtonFullVersionClick();
			}
		});
		
		buttonMoreWallpapers.setOnClickListener(new View.OnClickListener()
		{
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v)
			{
				
				FlurryUtils.logEvent("btn_get_more_live_wallpapers_pressed");
				
				// Opens the more-wallpapers URL from resources in a viewing app, then closes this
				// screen.
				String url = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				thisActivity.startActivity(i);
				thisActivity.finish();
			}
		});
		
		buttonClose.setOnClickListener(new View.OnClickListener()
		{
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v)
			{
				FlurryUtils.logEvent("btn_close_lite_settings_pressed");
				thisActivity.finish();
			}
		});
	}
	
	private void handleButtonFullVersionClick() {
		String sku = Consts.INAPP_ITEM_UPGRADE;
		
		if (Prefs.isMkSku(this) && isBillingSupported) {
			// If requestPurchase returns false, the store page opens instead.
			if (!mBillingService.requestPurchase(sku, null)) {
				openSkuMarketToPro();
			}
		} else if (Prefs.isAzSku(this)) {
			// The result arrives asynchronously in AmazonPurchaseObserver.onPurchaseResponse.
			PurchasingManager.initiatePurchaseRequest(sku);
		} else {
			openSkuMarketToPro();
		}
	}
	
	private void testInAppPurchase(String sku) {
	}
	
	private void openSkuMarketToPro() {
		String marketUrl;

		// isVzSku builds go through a fixed redirect page. Other builds append the full version's
		// package name to the market prefix. Either way this screen then closes.
		if (Prefs.isVzSku(this)) {
			marketUrl = "http://tools.vendor.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.beach";
		} else {
			marketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.beach";
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(marketUrl));
        thisActivity.startActivity(i);
        thisActivity.finish();
	}
	
	private class AmazonPurchaseObserver extends BasePurchasingObserver {
		
		private static final String OFFSET = "offset";
		
		public AmazonPurchaseObserver()
		{
			super(SettingsActivity.this.thisActivity);
		}
		
        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            // Asks for purchase updates from the offset saved after the last processed batch, or
            // from the beginning on first use, so earlier purchases are picked up again.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(InAppUtils.getInAppPrefs(CustomApplication.getContext()).getString(OFFSET, Offset.BEGINNING.toString())));
        }
		
		@Override
		public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		}
		
		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
			switch(status) {
			case SUCCESSFUL:
				// The SKU is stored in the in-app prefs before it is handled, because
				// handleInAppItemPurchase finishes the activity.
				String sku = purchaseResponse.getReceipt().getSku();
				InAppUtils.updateAzInAppPrefs(thisActivity, sku);
				handleInAppItemPurchase(sku);
				break;
			default:
				break;
			}
		}
		
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            
            // Create an AsyncTask to execute the purchase updates request on a background thread
            new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
        }
		
		 /**
		   * An {@link AsyncTask} to process the {@link PurchaseUpdatesResponse} on a background thread.
		   * Revoked SKUs are removed from the local prefs, entitled SKUs are recorded,
		   * and the new offset is stored. Entitled SKUs are handled once processing succeeds.
		   */
		  private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
			  
			/**
			 * Entitled SKUs collected in the background and handled on the main thread in
			 * onPostExecute.
			 */
			private List<String> skuList;
			
			public PurchaseUpdatesAsyncTask() {
				super();
				skuList = new ArrayList<String>();
			}

			@Override
		    protected Boolean doInBackground(final PurchaseUpdatesResponse... responses) {

		    	Boolean success = true;

		    	final PurchaseUpdatesResponse response = responses[0];
		    	
		        final SharedPreferences.Editor editor = InAppUtils.getInAppPrefs(CustomApplication.getContext()).edit();

		    	// Revoked SKUs are removed whatever the request status turns out to be.
		    	for (String sku : response.getRevokedSkus()) {
		    		InAppUtils.removeAzInAppPrefs(thisActivity, sku);
				}
		    	
		        switch (response.getPurchaseUpdatesRequestStatus()) {
		            case SUCCESSFUL:
		                // Next, iterate through the receipts and store the entitled SKUs
		                for (final Receipt receipt : response.getReceipts()) {
		                	final String sku = receipt.getSku();
		                    switch (receipt.getItemType()) {
		                    	case ENTITLED:
		                    		InAppUtils.updateAzInAppPrefs(thisActivity, sku);
		                    		skuList.add(sku);
		                    		break;
		                    	default:
		                    		break;
		                    }
		                    printReceipt(receipt);
		                }
		                // Offset to continue from on the next purchase updates request
		                final Offset newOffset = response.getOffset();
		                
		                // Update the cached offset in shared preferences
		                editor.putString(OFFSET, newOffset.toString());
		                // commit writes synchronously, and this runs on the background thread.
		                editor.commit();

		                // Each further page arrives in a new onPurchaseUpdatesResponse and is
		                // processed by a new task.
		                if (response.isMore()) {
		                    // On recursive calls, send purchase updates beginning with the offset sent back in the original response
		                    PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
		                }
		                break;
		            // A failed or unknown status skips the receipts and leaves the saved offset as
		            // it was.
		            case FAILED:
		            	success = false;
		                break;
		            default:
		            	success = false;
		                break;
		        }
		        return success;
		    }

		    @Override
		    protected void onPostExecute(final Boolean success) {
		        super.onPostExecute(success);
		        
		        // Runs on the main thread, where handleInAppItemPurchase can show a toast and
		        // start an activity.
		        if (success) {
		        	for (String sku : skuList) {
		        		handleInAppItemPurchase(sku);
					}
		        }
		    }
		}

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryUtils.onStartSession(this);
		
		// Refreshes the button on each start so that a recorded upgrade disables it.
		if (Prefs.isMkSku(this)) {
			handleFullVersionButtonState();
		}
		
		if (Prefs.isAzSku(this)) {
			// A new observer is registered on every start, and its onSdkAvailable triggers the
			// purchase updates request.
			PurchasingManager.registerObserver(new AmazonPurchaseObserver());
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (Prefs.isMkSku(this)) {
			removeService();
			ResponseHandler.unregister(mInAppPurchaseObserver);
			mInAppPurchaseObserver = null;
			// Pending timeout callbacks are removed so the runnable cannot reach the released
			// service.
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			mHandler = null;
		}
	}
	
	private void createService() {
		if (mBillingService == null) {
			mBillingService = new InAppBillingService();
			mBillingService.setContext(this);
		}
	}
	
	private void removeService() {
		if (mBillingService != null) {
			mBillingService.unbind();
			mBillingService = null;
		}
	}
	
	private void handleFullVersionButtonState() {
		buttonFullVersion.setEnabled(!InAppUtils.verifiedAppUpgrade(this));
	}
	
	private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(SettingsActivity.this, handler);
        }
        
        @Override
        public void onBillingSupported(boolean supported) {
        	if (supported) {
        		// When billing is supported, earlier transactions are restored so that a past
        		// upgrade is found.
        		restoreInAppPrefs();
            	isBillingSupported = true;
            } else {
            	isBillingSupported = false;
            }
        }
        
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // A state change means the purchase flow has reported back, so the forced restore is
            // no longer needed.
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            handleFullVersionButtonState();
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
	            handleInAppItemPurchase(itemId);
	    	}
        }
        
        @Override
        public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
        		// Removing before posting keeps only one timeout pending and restarts the 10
        		// second wait for each accepted request.
        		mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable,
                        PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
        	} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
        		// nothing to do when the user cancels
        	} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
        		Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
        	}
        }
        
        @Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
        	} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
        		Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * Fires when no state change came within the timeout and asks the billing service to restore
	 * transactions.
	 */
	private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
        
        @Override
        public void run() {
            Log.i(LOGTAG, "timeout waiting for purchase state change");

            Log.i(LOGTAG, "Forcing a check for purchased content...");
            mBillingService.restoreTransactions();
        }
    };
    
    /**
     * Called once billing is supported. It shows a long toast while restored purchases are
     * awaited.
     */
    private void restoreInAppPrefs() {
    	mBillingService.restoreTransactions();
    	
        Log.i(LOGTAG, "Checking for previously purchased content...");
        String statusMessage = "Checking for previously purchased content...";
        Toast.makeText(this, statusMessage, Toast.LENGTH_LONG).show();
    }
	
	private void printReceipt(Receipt receipt) {
    }
	
}
