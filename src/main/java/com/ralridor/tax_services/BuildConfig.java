package com.ralridor.tax_services;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
