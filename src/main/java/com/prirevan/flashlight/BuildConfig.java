package com.prirevan.flashlight;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
