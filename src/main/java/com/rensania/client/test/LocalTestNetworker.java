/*
 * Networker subclass in the test package. Its syncSend override delegates straight to
 * ApacheClientHttpNetworker, so each request behaves as in the parent.
 */
package com.rensania.client.test;

import android.content.Context;

import vallaza.common.net.ApacheClientHttpNetworker;
import vallaza.common.net.RequestWrapper;
import vallaza.common.net.ResponceWrapper;

public class LocalTestNetworker extends ApacheClientHttpNetworker {
    public LocalTestNetworker(Context ctx) {
        super(ctx);
    }

    @Override
    protected ResponceWrapper syncSend(RequestWrapper reqWrapper) {
        return super.syncSend(reqWrapper);
    }
}
