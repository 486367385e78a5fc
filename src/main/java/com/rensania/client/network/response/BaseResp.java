/*
 * Abstract response base whose integer err field each response type below inherits.
 */
package com.rensania.client.network.response;

public abstract class BaseResp {
    public int err;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }
}
