/*
 * Request base that holds one public magicCode string, with a plain getter and setter.
 */
package com.rensania.client.network.request;

public class BaseReq {
    public String magicCode;

    public String getMagicCode() {
        return magicCode;
    }

    public void setMagicCode(String magicCode) {
        this.magicCode = magicCode;
    }
}
