/*
 * Response that pairs the inherited err code with one integer bill_amount value.
 */
package com.rensania.client.network.response;

public class BillResp extends BaseResp {
    public int bill_amount;

    public int getBill_amount() {
        return bill_amount;
    }

    public void setBill_amount(int bill_amount) {
        this.bill_amount = bill_amount;
    }
}
