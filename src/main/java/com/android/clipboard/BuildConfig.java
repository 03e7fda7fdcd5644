package com.android.clipboard;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
