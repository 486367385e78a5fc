package com.rensania.client;

/**
 * Holds the custom permission name used for JPush message delivery.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rensania.client.permission.JPUSH_MESSAGE";
    }

}
