package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {

	private static final String LOGTAG = "InAppUtils";
	
	static void updateInAppPrefs(Context context, Consts.PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload) {
		SharedPreferences prefs = getInAppPrefs(context);
		
        SharedPreferences.Editor editor = prefs.edit();
        
        // Refunded and canceled purchases drop both entries, after which verifyPref finds empty
        // strings and returns false.
        if (purchaseState == Consts.PurchaseState.REFUNDED || purchaseState == Consts.PurchaseState.CANCELED) {
        	editor.remove("key_" + "com.elvodex.livewallpaper.beach." + productId);
        	editor.remove("check_" + "com.elvodex.livewallpaper.beach." + productId);
        	editor.commit();
        }
        else if (purchaseState == Consts.PurchaseState.PURCHASED) {
	        String SKEY = "com.elvodex.livewallpaper.beach";
	
	        
            AESObfuscator obfuscator = getObfuscator(context);
            
            // A fresh UUID is written on each purchase update, replacing any earlier pair for the
            // product.
            String uid = UUID.randomUUID().toString();
            editor.putString("key_" + SKEY + "." + productId, uid);
            String v = obfuscator.obfuscate(uid);
            editor.putString("check_" + SKEY + "." + productId, v);
            editor.commit();
        }
	}
	
	public static void saveTestPurchase(Context context, String productId) {
	}
	
	public static SharedPreferences getInAppPrefs(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("in_app_purchases", 0);
	}
    
    public static boolean verifiedAppUpgrade(Context context) {
    	final boolean isUpgrade = verifyPref(context, Consts.INAPP_ITEM_UPGRADE);
    	
    	return isUpgrade;
    }
    
    private static boolean verifyPref(Context context, final String item) {
    	boolean verified = false;
    	
		SharedPreferences prefs = getInAppPrefs(context);
		String key = prefs.getString("key_" + "com.elvodex.livewallpaper.beach" + "." + item, "");
		String v = prefs.getString("check_" + "com.elvodex.livewallpaper.beach" + "." + item, "");
		if (!key.equals("") && !v.equals("")) {
    		try {
    			verified = key.equals(getObfuscator(context).unobfuscate(v));
    		}
    		catch (ValidationException e) {
    			// Rebuild the obfuscator and try once more
    			try {
    				AESObfuscator.reset();
    				verified = key.equals(getObfuscator(context).unobfuscate(v));
    			}
    			catch (Exception exc) {
    			}
    		}
    		catch (Exception e) {
    		}
		}
    	
    	// Any exception other than the one retried ValidationException, and any failure in the
    	// retry, also leaves the result false.
    	return verified;
    }
	
	/**
	 * Stores the same key_/check_ pair as a PURCHASED update, named by the sku passed in.
	 */
	public static void updateAzInAppPrefs(Context context, final String sku) {
		SharedPreferences prefs = getInAppPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        AESObfuscator obfuscator = getObfuscator(context);
        
        final String SKEY = "com.elvodex.livewallpaper.beach";
        final String uid = UUID.randomUUID().toString();
        editor.putString("key_" + SKEY + "." + sku, uid);
        final String v = obfuscator.obfuscate(uid);
        editor.putString("check_" + SKEY + "." + sku, v);
        editor.commit();
	}
	
	// Remove us out of an in-app purchase manually (making the reverse of updateAzInAppPrefs)
	public static void removeAzInAppPrefs(Context context, final String sku) {
		SharedPreferences prefs = getInAppPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();

		final String SKEY = "com.elvodex.livewallpaper.beach";
		editor.remove("key_" + SKEY + "." + sku);
		editor.remove("check_" + SKEY + "." + sku);
		editor.commit();
	}
	
    private static AESObfuscator getObfuscator(Context context) {
        final AESObfuscator obfuscator;
    	if (AESObfuscator.isReady()) { 
    		obfuscator = new AESObfuscator("", "");
    	} else {
	        // Try to use more data here. ANDROID_ID is a single point of attack.
	    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	final String deviceId;
	    	// The device ID is used only when a telephony service exists and reports one;
	    	// otherwise a fixed fallback string takes its place, and ANDROID_ID gets its own
	    	// fallback below.
	    	if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
	    		deviceId = telephonyManager.getDeviceId();
	    	}
	    	else {
	    		deviceId = "nodeviceid758gab70as14h8sd8f9sf";
	    	}
	    	
	        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        if (androidId == null) {
	        	androidId = "noandroidid0239547sbqeif12357a";
	        }
	        
	        final String s = deviceId + androidId;
	        obfuscator = new AESObfuscator(context.getPackageName(), s);
    	}
         
        return obfuscator;
    }
}
