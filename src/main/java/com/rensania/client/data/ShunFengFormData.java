/*
 * Ride-sharing form that adds a price to the client order form and marks itself with formType 1.
 */
package com.rensania.client.data;

import com.rensania.common.CommonConstants;

public class ShunFengFormData extends ClientFormData {

    private float shunfengPrice;

    public float getShunfengPrice() {
        return shunfengPrice;
    }

    public void setShunfengPrice(float shunfengPrice) {
        this.shunfengPrice = shunfengPrice;
    }

    @Override
    public void clear() {
        // Resets the trip fields to their defaults; shunfengPrice and formType keep their values.
        this.timeType=CommonConstants.OrderDateType.DAY_NONE;
        this.passenger=0;
        this.timeMinute=0;
        this.timeHour=0;
        this.startLocation=null;
        this.destinationLocation=null;
        orderDistance=0;
        this.useCouponCodeUserManualSetting=false;
    }

    public ShunFengFormData(){
        super();

        this.formType=1;
        this.timeType=CommonConstants.OrderDateType.DAY_NONE;
    }
}
