/*
 * Response that carries a list of Order records in info, next to the inherited err code.
 */
package com.rensania.client.network.response;

import com.rensania.common.data.Order;

import java.util.List;

public class BillListResp extends BaseResp {
    public List<Order> info;

    public List<Order> getInfo() {
        return info;
    }

    public void setInfo(List<Order> info) {
        this.info = info;
    }
}
