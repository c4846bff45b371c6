package com.drasano.turbonutz;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
