package com.ixvetec.wawalooo.android.phone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
