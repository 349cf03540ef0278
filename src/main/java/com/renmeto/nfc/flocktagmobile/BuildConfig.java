package com.renmeto.nfc.flocktagmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
