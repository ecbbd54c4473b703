/*
 * Combines the settings screen with static accessors for each wallpaper option. List options are
 * stored in the default SharedPreferences as strings and parsed to int. When isLite holds, most
 * accessors return fixed values instead of the stored ones. The activity registers itself as a
 * change listener in onCreate and unregisters in onDestroy. It logs tracked clicks and changes to
 * Flurry, with display names resolved by getNameFromArrayValues from paired resource arrays. SKU
 * helpers compare the sku_name resource with the SKU_ codes to pick a startup path and hide a
 * button.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class Prefs extends PreferenceActivity implements OnSharedPreferenceChangeListener {
    public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.beach";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.beach.lite";
    public static final String PROJECT_LOGCAT_PREFIX = "Beach";
    public static final String PACKAGE_NAME = Prefs.class.getPackage().getName();
    /**
     * Both flags test the fixed PRO_PACKAGE_NAME, not the runtime package, so IS_SS is false and
     * IS_LW is true here.
     */
    public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");
    /**
     * With this false, both flags derived from it below are false as well.
     */
    public static final boolean MASTER_DEBUG = false;
    public static final boolean ENABLE_TESTING_FEATURES = MASTER_DEBUG && false;
    public static final boolean SHOW_DRAW_CALLS = MASTER_DEBUG && false;

    /**
     * Stored as the strings "0" to "3" under auto_pan and turned into a speed by getAutoPanSpeed.
     */
    public static final int AP_OFF = 0;
    public static final int AP_SLOW = 1;
    public static final int AP_MEDIUM = 2;
    public static final int AP_FAST = 3;

    /**
     * Stored under scene_section_lock and mapped to a horizontal offset by
     * getSceneSectionLockOffset.
     */
    public static final int SSL_OFF = 0;
    public static final int SSL_LEFT = 1;
    public static final int SSL_CENTER = 2;
    public static final int SSL_RIGHT = 3;

    private static final String LOGTAG = createLogtag(Prefs.class.getSimpleName());
    public static String createLogtag(String tag) {
        return createLogtag(tag, false);
    }
    public static String createLogtag(String tag, boolean isSubClass) {
        // Example: "Prefs" becomes "Beach-Prefs", 11 characters, unchanged. Since the prefix takes
        // 6 characters, any tag longer than 17 is cut to its first 23 characters.
        final String fullTag = String.format("%s-%s", PROJECT_LOGCAT_PREFIX, tag);
        String concatTag = fullTag;
        //Tag names must not be more than 23 characters at most
        if (fullTag.length() > 23) {
            concatTag = fullTag.substring(0, 23);
        }
        return concatTag;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not stop this method, so the title, preferences and listener below are
        // still set up on this instance before it closes.
        if (isLite(this)) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }
        // The settings_title resource is a format string filled with the app name.
        setTitle(String.format(this.getString(R.string.settings_title), getString(R.string.app_name)));
        addPreferencesFromResource(R.xml.settings);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy; without the removal the shared
        // preferences would keep calling a destroyed activity.
        sp.registerOnSharedPreferenceChangeListener(this);

        //remove specified buttons
        if (isSeSku(this) || isBnSku(this)) {
            // Both keys must exist in the settings XML, or the cast or removal fails.
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings_root");
            prefScreen.removePreference(findPreference("get_more_live_wallpapers_button"));
        }
    }

    /**
     * Builds a value-to-name map from two parallel arrays. For example, names {"One","Two"} with
     * values {"1","2"} and lookup "2" return "Two". An unknown value returns "". Indexing runs
     * over names, so the values array must be at least as long; a repeated value keeps the last
     * name.
     */
    public static String getNameFromArrayValues(int arrayIdNames, int arrayIdValues, String valueToFindInMap) {
        String[] names = CustomApplication.getContext().getResources().getStringArray(arrayIdNames);
        String[] values = CustomApplication.getContext().getResources().getStringArray(arrayIdValues);
        Map<String, String> hashMappedEntries = new HashMap<String, String>();
        for (int i=0; i<names.length; i++) {
            hashMappedEntries.put(values[i], names[i]);
        }
        String valueSearchedFor = hashMappedEntries.get(valueToFindInMap);
        if (valueSearchedFor==null) {
            valueSearchedFor = "";
        }
        return valueSearchedFor;
    }

    /**
     * Only enable_black_out returns true without calling super, after logging the stored blackout
     * value. Every other key, including both_settings_button after opening its activity, falls
     * through to the default handling.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String prefName = null;
        boolean enabled = false;

        String key = preference.getKey();
        if (key.equals("enable_black_out")) {
            prefName = "black_out_effect";
            enabled = getBlackoutEnabled(CustomApplication.getContext());

        } else if (key.equals("both_settings_button")) {
            openBothSettingsActivity(this);

        } else if (key.equals("get_more_live_wallpapers_button")) {
            FlurryUtils.logEvent("get_more_live_wallpapers_pressed");
        }

        boolean returnValue;
        if (prefName!=null) {
            //FLURRY ANALYTICS
            Map<String, String> params = new HashMap<String, String>();
            params.put("value", enabled ? "enabled" : "disabled");
            FlurryUtils.logEvent(prefName, params);
            returnValue = true;
        }
        else {
            returnValue = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return returnValue;
    }

    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // The cloud count is logged as cloud_amount. Every other branch uses the preference key
        // itself as the event name, with the display name of the new value as its parameter.
        if (key.equals("amount")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getCloudCountName());
            FlurryUtils.logEvent("cloud_amount", mappedInfo);
        }
        else if (key.equals("dolphin_pack_amount")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getDolphinPackCountName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
        else if (key.equals("seagull_pack_amount")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getSeagullPackCountName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
        else if (key.equals("cloud_speed")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getCloudSpeedName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
        else if (key.equals("wave_speed_v2_0")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getWaveSpeedName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
        else if (key.equals("boat_types")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getSelectedBoatTypeName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
        else if (key.equals("color_filter")) {
            //FLURRY ANALYTICS
            Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getColorFilterValueName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();

        //FLURRY ANALYTICS
        FlurryUtils.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        //FLURRY ANALYTICS
        FlurryUtils.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }



    /*****************************************************************
     * SKU FUNCTIONS
     *****************************************************************/

    public static final String SKU_MK = "mk";
    public static final String SKU_AZ = "az";
    public static final String SKU_SE = "se";
    public static final String SKU_VZ = "vz";
    public static final String SKU_BN = "bn";
    public static final String SKU_NS = "ns";

    /**
     * True for any class name containing ".lite", as in the lite package.
     */
    static boolean isLitePackagename() {
        return Prefs.class.getName().indexOf(".lite")>=0;
    }
    public static boolean isLite(Context context) {
        // Lite mode needs both the lite package and no verified in-app upgrade, and it is
        // rechecked on every call.
        return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(CustomApplication.getContext());
    }

    public static String getSkuName(Context context) {
        // The SKU comes from a string resource, so each build's resources select its storefront
        // variant.
        return context.getString(R.string.sku_name);
    }
    public static boolean isMkSku(Context context) {
        return getSkuName(context).equals(SKU_MK);
    }
    public static boolean isAzSku(Context context) {
        return getSkuName(context).equals(SKU_AZ);
    }
    public static boolean isVzSku(Context context) {
        return getSkuName(context).equals(SKU_VZ);
    }
    public static boolean isSeSku(Context context) {
        return getSkuName(context).equals(SKU_SE);
    }
    public static boolean isBnSku(Context context) {
        return getSkuName(context).equals(SKU_BN);
    }



    /*****************************************************************
     * PREFERENCE SPECIFIC FUNCTIONS
     *****************************************************************/

    public static void openBothSettingsActivity(Context context) {
        Intent intent = new Intent(context, BothSettingsActivity.class);
        // NEW_TASK lets this start from a non-activity context; NO_ANIMATION suppresses the
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static int getCloudCount(Context context) {
        return getCloudCount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getCloudCountName() {
        return getNameFromArrayValues(R.array.count_names, R.array.count_values, String.valueOf(getCloudCount(CustomApplication.getContext())));
    }

    private static int getCloudCount(Context context, SharedPreferences sp) {
        // Lite is fixed at 3. Otherwise the stored string is parsed, so a non-numeric value would
        // throw NumberFormatException.
        return isLite(context)
                ? 3
                : Integer.valueOf(sp.getString("amount", "3"));
    }

    public static int getDolphinPackCount(Context context) {
        return getDolphinPackCount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getDolphinPackCountName() {
        return getNameFromArrayValues(R.array.count_names, R.array.dolphin_pack_count_values, String.valueOf(getDolphinPackCount(CustomApplication.getContext())));
    }

    private static int getDolphinPackCount(Context context, SharedPreferences sp) {
        // Lite is fixed at one pack; otherwise the stored count, defaulting to "1".
        return isLite(context)
                ? 1
                : Integer.valueOf(sp.getString("dolphin_pack_amount", "1"));
    }

    public static int getSeagullPackCount(Context context) {
        return getSeagullPackCount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getSeagullPackCountName() {
        return getNameFromArrayValues(R.array.count_names, R.array.seagull_pack_count_values, String.valueOf(getSeagullPackCount(CustomApplication.getContext())));
    }

    private static int getSeagullPackCount(Context context, SharedPreferences sp) {
        return isLite(context)
                ? 1
                : Integer.valueOf(sp.getString("seagull_pack_amount", "1"));
    }

    public static int getCloudSpeed(Context context) {
        return getCloudSpeed(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getCloudSpeedName() {
        return getNameFromArrayValues(R.array.cloud_speed_names, R.array.cloud_speed_values, String.valueOf(getCloudSpeed(CustomApplication.getContext())));
    }

    private static int getCloudSpeed(Context context, SharedPreferences sp) {
        // Lite is fixed at 5000, which is also the default when nothing is stored.
        return isLite(context)
                ? 5000
                : Integer.valueOf(sp.getString("cloud_speed", "5000"));
    }

    private static int getWaveSpeedInternal(Context context) {
        return getWaveSpeedInternal(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getWaveSpeedName() {
        return getNameFromArrayValues(R.array.wave_speed_names, R.array.wave_speed_v2_0_values, String.valueOf(getWaveSpeedInternal(CustomApplication.getContext())));
    }

    private static int getWaveSpeedInternal(Context context, SharedPreferences sp) {
        // Stored indices 0 to 2, defaulting to 1; lite always gets 1.
        return !isLite(context)
                ? Integer.valueOf(sp.getString("wave_speed_v2_0", String.valueOf(1)))
                : 1;
    }

    public static int getWaveSpeedMs(Context context) {
        //Wave speeds (in milliseconds):
        //Slow: 142
        //Med: 111
        //Fast: 90
        final int waveSpeed1 = 142;
        final int waveSpeed2 = 111;
        final int waveSpeed3 = 90;

        // Index 0 maps to 142 and 2 to 90; 1 or any other stored value falls back to 111.
        int waveSpeed = waveSpeed2;
        int userSetting = getWaveSpeedInternal(context);
        switch (userSetting) {
            case 0:
                waveSpeed = waveSpeed1; break;

            case 2:
                waveSpeed = waveSpeed3; break;
        }

        return waveSpeed;
    }

    public static int getSelectedBoatType(Context context) {
        return getSelectedBoatType(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getSelectedBoatTypeName() {
        return getNameFromArrayValues(R.array.boat_type_names, R.array.boat_type_values, String.valueOf(getSelectedBoatType(CustomApplication.getContext())));
    }

    private static int getSelectedBoatType(Context context, SharedPreferences sp) {
        // Lite returns 0, while a full build with nothing stored falls back to 100.
        return isLite(context)
                ? 0
                : Integer.valueOf(sp.getString("boat_types", "100"));
    }

    public static boolean getBlackoutEnabled(Context context) {
        return getBlackoutEnabled(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    private static boolean getBlackoutEnabled(Context context, SharedPreferences sp) {
        return !isLite(context)
                ? sp.getBoolean("enable_black_out", false)
                : false;
    }



    public static int getColorFilterValue(Context context) {
        return getColorFilterValue(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getColorFilterValueName() {
        return getNameFromArrayValues(R.array.color_entries, R.array.color_values, String.valueOf(getColorFilterValue(CustomApplication.getContext())));
    }

    private static int getColorFilterValue(Context context, SharedPreferences sp) {
        // 0xffffffff is the int -1, so lite and a full build's default both mean opaque white as
        // an ARGB color.
        return isLite(context)
                ? 0xffffffff
                : Integer.valueOf(sp.getString("color_filter", "-1"));
    }

    public static float[] getColorFilterRGB(Context context) {
        return getColorFilterRGB(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    private static float[] getColorFilterRGB(Context context, SharedPreferences sp) {
        return isLite(context)
                ? Utils.colorToRGB(0xffffffff)
                : Utils.colorToRGB(getColorFilterValue(context, sp));
    }

    public static int getAutoPanValue() {
        // Not limited by lite mode; defaults to "0" (AP_OFF).
        return Integer.valueOf(
                PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getString("auto_pan", String.valueOf(AP_OFF))
        );
    }
    public static float getAutoPanSpeed() {
        float speed = 0.0f;
        // AP_SLOW, AP_MEDIUM and AP_FAST give 1, 2 and 3; AP_OFF or any unknown value gives 0.
        switch (getAutoPanValue()) {
            case AP_SLOW:
                speed = 1.0f;
                break;

            case AP_MEDIUM:
                speed = 2.0f;
                break;

            case AP_FAST:
                speed = 3.0f;
                break;
        }
        return speed;
    }
    public static boolean isAutoPanEnabled() {
        return getAutoPanValue() != AP_OFF;
    }

    public static String getAutoPanValueName() {
        return getNameFromArrayValues(R.array.auto_pan_names, R.array.auto_pan_values, String.valueOf(getAutoPanValue()));
    }



    public static int getSceneSectionLockValue() {
        return Integer.valueOf(
                PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getString("scene_section_lock", String.valueOf(SSL_OFF))
        );
    }
    public static float getSceneSectionLockOffset() {
        //0.0f is the leftmost section
        //0.5f is the middle section
        //1.0f is the rightmost section
        float section = 0.5f;
        // SSL_LEFT gives 0 and SSL_RIGHT gives 1; SSL_CENTER, SSL_OFF and unknown values keep 0.5.
        switch (getSceneSectionLockValue()) {
            case SSL_LEFT:
                section = 0.0f;
                break;

            case SSL_RIGHT:
                section = 1.0f;
                break;
        }
        return section;
    }
    public static boolean isSceneSectionLockEnabled() {
        return getSceneSectionLockValue() != SSL_OFF;
    }

    public static String getSceneSectionLockValueName() {
        return getNameFromArrayValues(R.array.scene_section_lock_names, R.array.scene_section_lock_values, String.valueOf(getSceneSectionLockValue()));
    }



    public static boolean getCenterEverythingEnabled() {
        // Read straight from lock_center with no lite override; false when unset.
        return PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getBoolean("lock_center", false);
    }

}
