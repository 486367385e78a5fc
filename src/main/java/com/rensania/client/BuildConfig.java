package com.rensania.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
