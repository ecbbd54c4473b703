/*
 * A settings entry that, when tapped, opens the address stored in the get_more_live_wallpapers_url
 * string with an ACTION_VIEW intent, so the system picks an app to show it.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class ButtonPreference extends Preference {
	/**
	 * Kept from construction; onClick uses it both to read the address and to start the viewing
	 * activity.
	 */
	Context mContext;
	
	public ButtonPreference(Context context) {
		super(context);
		mContext = context;
	}
	
	public ButtonPreference (Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public void onClick() {
        String url = mContext.getString(R.string.get_more_live_wallpapers_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        mContext.startActivity(i);
	}
}
