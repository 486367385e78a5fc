package com.rensania.client;

/**
 * Holds the custom permission names that the manifest declares.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rensania.client.permission.JPUSH_MESSAGE";
        /** Only senders holding this signature permission reach the app's own receivers. */
        public static final String BROADCAST="com.rensania.client.permission.BROADCAST";
    }

}
