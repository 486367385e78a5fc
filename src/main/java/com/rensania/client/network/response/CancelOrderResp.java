/*
 * Response that pairs the inherited err code with one integer orderStatus value.
 */
package com.rensania.client.network.response;

public class CancelOrderResp extends BaseResp {
    public int orderStatus;

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
