package com.elvodex.livewallpaper.beach.lite;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
