/*
 * Response that carries the same QueryCurrentOrderRespInfo as QueryCurrentOrderResp, but under the
 * field name order. parseInfo on it must still be called separately.
 */
package com.rensania.client.network.response;

public class QueryCurrentOrderResp2 extends BaseResp {
    public QueryCurrentOrderResp.QueryCurrentOrderRespInfo order;

    public QueryCurrentOrderResp.QueryCurrentOrderRespInfo getOrder() {
        return order;
    }

    public void setOrder(QueryCurrentOrderResp.QueryCurrentOrderRespInfo order) {
        this.order = order;
    }
}
