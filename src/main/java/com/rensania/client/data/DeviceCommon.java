/*
 * Keeps client data that the app shares through one process-wide instance: car categories,
 * coupons, recently used start and destination locations, order lists, share settings and a draft
 * ride-sharing form. init must run with a Context before getInstance or GetInstance return
 * anything but null. The constructor reads categories and address history from SharedPreferences,
 * and persist writes them back under keys made of a prefix plus an index. saveOrderAddress merges
 * order addresses into the two history lists. The coupon methods look up, choose from and filter
 * the in-memory coupon list, which persist does not write.
 */
package com.rensania.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rensania.client.Constants;
import com.rensania.common.Utils;
import com.rensania.common.data.CarCatagory;
import com.rensania.common.data.Coupon;
import com.rensania.common.data.Location;
import com.rensania.common.data.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DeviceCommon  {
    private Context appCtx;
    private List<Coupon> coupons; //优惠券列表
    /**
     * Starts empty rather than null, so the constructor can add to it directly and the lookups
     * work before any setter runs.
     */
    private List<CarCatagory> carCatagories=new ArrayList<>();//车辆种类
    private List<Location> usedStartLocation;
    private List<Location> usedDestLocation;
    /**
     * Stays null until init or setInstance assigns it.
     */
    private static DeviceCommon instance;
    private List<Order> orderHistory;
    private String wxShareLink;
    private String wxShareTitle;
    private String wxShareIcon;

    private int maxWaitMinute;
    private String AdUrl;
    private float distance_xishu;



    /**
     * Created eagerly, so the getter returns a usable form with formType 1 before any setter call.
     */
    private ShunFengFormData shunfengFormData_tmp=new ShunFengFormData();

    private List<Order> tmpBillForQuery;

    public float getDistance_xishu() {
        return distance_xishu;
    }

    public void setDistance_xishu(float distance_xishu) {
        this.distance_xishu = distance_xishu;
    }

    public static DeviceCommon getInstance() {
        return instance;
    }
    /**
     * Replaces the instance outright, even one that init already built; passing null lets the next
     * init load a fresh one from preferences.
     */
    public static void setInstance(DeviceCommon instance) {
        DeviceCommon.instance = instance;
    }

    public Context getAppCtx() {
        return appCtx;
    }

    public void setAppCtx(Context appCtx) {
        this.appCtx = appCtx;
    }

    public String getWxShareLink() {
        return wxShareLink;
    }

    public void setWxShareLink(String wxShareLink) {
        this.wxShareLink = wxShareLink;
    }

    public String getWxShareTitle() {
        return wxShareTitle;
    }

    public void setWxShareTitle(String wxShareTitle) {
        this.wxShareTitle = wxShareTitle;
    }

    public String getWxShareIcon() {
        return wxShareIcon;
    }

    public void setWxShareIcon(String wxShareIcon) {
        this.wxShareIcon = wxShareIcon;
    }

    public int getMaxWaitMinute() {
        return maxWaitMinute;
    }
    public void setMaxWaitMinute(int maxWaitMinute) {
        this.maxWaitMinute = maxWaitMinute;
    }

    public String getAdUrl() {
        return AdUrl;
    }
    public void setAdUrl(String adUrl) {
        AdUrl = adUrl;
    }

    public ShunFengFormData getShunfengFormData_tmp() {
        return shunfengFormData_tmp;
    }
    public void setShunfengFormData_tmp(ShunFengFormData shunfengFormData_tmp) {
        this.shunfengFormData_tmp = shunfengFormData_tmp;
    }

    /**
     * Private, so instances come only from init; loading is one loop per list over the stored
     * count, reading keys suffixed with the index.
     */
    private DeviceCommon(Context ctx) {
        SharedPreferences pref=ctx.getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE);
        //加载车型列表
        int carCatagorySize=pref.getInt(Constants.SaveKeys.KEY_CAR_CATA_SIZE, 0);
        for(int i=0;i<carCatagorySize;i++){
            CarCatagory type=new CarCatagory();
            type.car_style_id=pref.getInt(Constants.SaveKeys.KEY_CAR_CATA_CODE+i, 0);
            type.car_style_name=pref.getString(Constants.SaveKeys.KEY_CAR_CATA_TITLE+i, null);
            String priceStr=pref.getString(Constants.SaveKeys.KEY_CAR_CATA_PRICE+i, null);
            // start_money is filled by parsePriceString here; an entry whose start_money stays at
            // or below zero is dropped by the next check.
            type.parsePriceString(priceStr);
            // Rejects incomplete entries, which includes indices that persist skipped: their keys
            // read back as the defaults 0 and null.
            if (type.car_style_id <= 0 || type.car_style_name==null || type.start_money <= 0)
                continue;
            carCatagories.add(type);
        }
        //加载上一次使用的始发地址
        usedStartLocation=new ArrayList<>();
        int usedStartAddressSize = pref.getInt(Constants.SaveKeys.KEY_CACHE_STARTADDR_SIZE, 0);
        for (int i =0;i<usedStartAddressSize;i++){
            Location loc=new Location();
            String s=pref.getString(Constants.SaveKeys.KEY_CACHE_STARTADDR_VALUE + i, null);
            loc.parseFromString(s);
            // Only entries with a non-empty address are kept, so the list can end up shorter than
            // the stored count.
            if(TextUtils.isEmpty(loc.geoAddress)==false){
                usedStartLocation.add(loc);
            }
        }

        //加载上一次使用的目的地址
        usedDestLocation=new ArrayList<>();
        int usedDestAddressSize = pref.getInt(Constants.SaveKeys.KEY_CACHE_DESTADDR_SIZE, 0);
        for (int i =0;i<usedDestAddressSize;i++){
            Location loc=new Location();
            String s=pref.getString(Constants.SaveKeys.KEY_CACHE_DESTADDR_VALUE + i, null);
            loc.parseFromString(s);
            if(TextUtils.isEmpty(loc.geoAddress)==false){
                usedDestLocation.add(loc);
            }
        }

        // Holding the application context rather than the caller's means this long-lived object
        // does not keep an Activity alive.
        this.appCtx=ctx.getApplicationContext();
        // Coupons are not read from preferences; an empty list lets AddCouponIntoList and
        // cleanCouponList work before setCoupons.
        coupons=new ArrayList<>();
    }

    public List<Order> getTmpBillForQuery() {
        return tmpBillForQuery;
    }


    public void setTmpBillForQuery(List<Order> tmpBillForQuery) {
        this.tmpBillForQuery = tmpBillForQuery;
    }

    /**
     * Clears the lists in place, so a list a caller got from getCoupons or getOrderHistory is
     * emptied too; categories and address history are untouched.
     */
    public void cleanAll() {
        if (coupons != null) {
            coupons.clear();
        }
        if (orderHistory != null) {
            orderHistory.clear();
        }
        this.orderHistory = null;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public List<CarCatagory> getCarCatagories() {
        return carCatagories;
    }

    public void setCarCatagories(List<CarCatagory> carCatagories) {
        this.carCatagories = carCatagories;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; any later call ignores
     * its ctx.
     */
    public static synchronized void init(Context ctx) {
        if(instance==null){
            instance=new DeviceCommon(ctx);
        }
    }
    /**
     * Returns the same field as getInstance.
     */
    public static DeviceCommon GetInstance(){
        return instance;
    }

    public List<Location> getUsedStartLocation() {
        return usedStartLocation;
    }

    public void setUsedStartLocation(List<Location> usedStartLocation) {
        this.usedStartLocation = usedStartLocation;
    }

    public List<Location> getUsedDestLocation() {
        return usedDestLocation;
    }

    public void setUsedDestLocation(List<Location> usedDestLocation) {
        this.usedDestLocation = usedDestLocation;
    }

    /**
     * Needs both history lists to be non-null, which the constructor ensures unless a setter
     * replaced one with null.
     */
    public void saveOrderAddress(List<Order> orders){

        if(orders==null || orders.isEmpty())
            return;

        for(int i=0;i<orders.size();i++){
            Order order=orders.get(i);
            // An order whose time gives a timestamp of zero or less adds nothing and refreshes
            // nothing.
            long t= Utils.orderTimeToTimestamp(order.order_time);
            // The check also sets the matching entry's timestamp to t, even when t is older; an
            // address stored with 200 and seen again at 100 ends with 100.
            if(t>0 && IsOrderStartAddressInList(order,t)==false) {
                Location loc=new Location();
                loc.geoAddress=order.star_loc_str;
                loc.latitude=order.start_lat;
                loc.longitude=order.start_lng;
                loc.timestamp=t;
                // An empty address never matches a stored entry, so it reaches this point and is
                // filtered here.
                if(TextUtils.isEmpty(loc.geoAddress)==false) {
                    usedStartLocation.add(loc);
                }
            }
            if(t>0 && IsOrderDestAddressInList(order,t)==false) {
                Location loc=new Location();
                loc.geoAddress=order.dest_loc_str;
                loc.latitude=order.dest_lat;
                loc.longitude=order.dest_lng;
                loc.timestamp=t;
                if(TextUtils.isEmpty(loc.geoAddress)==false) {
                    usedDestLocation.add(loc);
                }
            }
        }
        // 只保留最近的10个地址
        Collections.sort(usedStartLocation, Collections.reverseOrder());
        // Keeps the ten newest, newest first, removing from the end backwards so indices do not
        // shift; with 13 entries, indices 12, 11 and 10 go.
        if(usedStartLocation.size()>10) {
            for(int i=usedStartLocation.size()-1;i>=10;i--){
                usedStartLocation.remove(i);
            }
        }
        // Same reverse natural ordering and ten-entry cap as for start addresses.
        Collections.sort(usedDestLocation, Collections.reverseOrder());
        if(usedDestLocation.size()>10) {
            for(int i=usedDestLocation.size()-1;i>=10;i--){
                usedDestLocation.remove(i);
            }
        }

    }

    /**
     * Despite the query name, it changes state: the first entry whose address equals the order's
     * start address gets timestamp t. An empty list yields false.
     */
    private boolean IsOrderStartAddressInList(Order order,long t) {
        if(  usedStartLocation==null || usedStartLocation.isEmpty())
            return false;

        boolean ret=false;

        for(Location loc:usedStartLocation){
            if(loc.geoAddress.equals(order.star_loc_str)){
                loc.timestamp=t;
                ret=true;
                break;
            }
        }

        return ret;
    }

    /**
     * Mirrors the start-address check for destination addresses, stamping the first match with t.
     */
    private boolean IsOrderDestAddressInList(Order order,long t) {
        if(usedDestLocation==null || usedDestLocation.isEmpty())
            return false;

        boolean ret=false;

        for(Location loc:usedDestLocation){
            if(loc.geoAddress.equals(order.dest_loc_str)){
                loc.timestamp=t;
                ret=true;
                break;
            }
        }

        return ret;
    }

    /**
     * With no categories it returns before writing anything, so address history is not saved
     * either.
     */
    public void persist(){
        if(carCatagories==null||carCatagories.isEmpty())
            return;

        SharedPreferences pref=appCtx.getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        // The count covers every entry, including the ones the loop skips; their index keys keep
        // whatever they held before, and the constructor's validity check filters them.
        editor.putInt(Constants.SaveKeys.KEY_CAR_CATA_SIZE, carCatagories.size());
        for(int i = 0; i< carCatagories.size(); i++){
            CarCatagory type= carCatagories.get(i);
            if(type.car_style_id<=0 || type.car_style_name==null)
                continue;
            editor.putInt(Constants.SaveKeys.KEY_CAR_CATA_CODE+i, type.car_style_id);
            editor.putString(Constants.SaveKeys.KEY_CAR_CATA_TITLE+i, type.car_style_name);
            editor.putString(Constants.SaveKeys.KEY_CAR_CATA_PRICE+i, type.priceToString());
        }
        // Both address lists must be non-null here.
        editor.putInt(Constants.SaveKeys.KEY_CACHE_STARTADDR_SIZE, usedStartLocation.size());
        for(int i = 0; i< usedStartLocation.size(); i++){
            Location loc= usedStartLocation.get(i);
            if(loc.geoAddress==null)
                continue;
            // Written with toString, which the constructor reads back with parseFromString.
            editor.putString(Constants.SaveKeys.KEY_CACHE_STARTADDR_VALUE+i, loc.toString());
        }
        editor.putInt(Constants.SaveKeys.KEY_CACHE_DESTADDR_SIZE, usedDestLocation.size());
        for(int i = 0; i< usedDestLocation.size(); i++){
            Location loc= usedDestLocation.get(i);
            if(loc.geoAddress==null)
                continue;
            editor.putString(Constants.SaveKeys.KEY_CACHE_DESTADDR_VALUE+i, loc.toString());
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    //根据车系id获取对应的车系名称
    public String getCarStyleTitleById(int carStyle) {
        // An unknown id gives an empty string, not null.
        CarCatagory car=getCarCatagoryById(carStyle);
        return car==null?"":car.car_style_name;
    }

    /**
     * Picks the lowest start_money; on ties the earlier entry stays, so with 10, 8, 8 it returns
     * the first 8. An empty list gives null.
     */
    public CarCatagory getCarCatagoryBestCheap() {
        CarCatagory result = null;
        if (this.carCatagories == null) {
            return null;
        } else {
            for (CarCatagory car : this.carCatagories) {
                if (result == null) {
                    result = car;
                } else if (car.start_money < result.start_money) {
                    result = car;
                }
            }
            return result;
        }
    }
    //通过车型id获取车型
    public CarCatagory getCarCatagoryById(int id){
        if(this.carCatagories!=null){
            for(CarCatagory item:this.carCatagories){
                if(item.car_style_id==id){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the exact category name, not on an id; returns the first match or null.
     */
    public CarCatagory getCarCatagory_Shunfeng(){
        if(this.carCatagories!=null){
            for(CarCatagory item:this.carCatagories){
                if(("顺风车").equals(item.getCar_style_name())){
                    return item;
                }
            }
        }
        return null;
    }
    //返回优惠券的数量
    public int getCouponListSize(){
        if(this.coupons!=null && this.coupons.size()>0)
            return this.coupons.size();
        return 0;
    }

    /**
     * Gives the same count as getCouponListSize.
     */
    public int getCouponAmount(){
        if(this.coupons!=null && this.coupons.size()>0)
            return this.coupons.size();
        return 0;
    }

    /**
     * Requires coupons to be non-null, as the constructor leaves it.
     */
    public void cleanCouponList() {
        this.coupons.clear();
    }

    public void AddCouponIntoList(Coupon item){
        this.coupons.add(item);
    }

    /**
     * Returns null when idx is at or beyond the list size.
     */
    public Coupon getCouponAtIdx(int idx){
        if(this.coupons==null || this.coupons.size()<=idx)
            return null;
        return this.coupons.get(idx);
    }

    /**
     * Considers only coupons with amount above zero and picks the highest coupon_discount, keeping
     * the earlier one on ties; null if none qualifies.
     */
    public Coupon getCouponBestCheap() {
        Coupon result = null;
        if (this.coupons == null) {
            return null;
        } else {
            for (Coupon item : this.coupons) {
                if (item.amount > 0) {
                    if (result == null) {
                        result = item;
                    } else if (item.coupon_discount > result.coupon_discount) {
                        result = item;
                    }
                }
            }
            return result;
        }
    }

    //刷新优惠券列表的可用剩余天数以及是否可用的状态(过期 --- 置无效)
    public void refreshCouponListForInvalidDatas() {
        if (this.coupons == null || this.coupons.isEmpty()) {
            return;
        }
        // Builds a new list rather than removing during the for-each loop, which would throw
        // ConcurrentModificationException.
        List<Coupon> newList = new ArrayList<>();
        int left_day;
        // Taken once, so every coupon is measured against the same instant.
        long now = new Date().getTime();
        // Parses in the device's default time zone; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Coupon couponItem : this.coupons) {
            // ----- 在刷新和重新获取时仅保留可用的优惠券 -----
            if (couponItem.coupon_isUsed==1) {
                continue;
            }
            // Coupons without a receive time are dropped even when they never expire.
            if (couponItem.coupon_get_datetime == null || couponItem.coupon_get_datetime.length() == 0) {
                continue;
            }
            // ----- 依据剩余天数(最晚使用时间)/起始时间刷新优惠券的当前状态 -----
            left_day = 0; // left_day=0永久可用
            if (couponItem.coupon_exp_day > 0) {
                try {
                    Date obtainedDate = datef.parse(couponItem.coupon_get_datetime);
                    long obtainedTime = obtainedDate.getTime();
                    // Whole elapsed days, truncated: received 2.5 days ago with coupon_exp_day 7
                    // gives 2 elapsed, so 5 days left; 7 or more elapsed drops it.
                    left_day = (int) ((now - obtainedTime) / (24 * 3600 * 1000));
                    if (left_day < couponItem.coupon_exp_day) {
                        left_day = couponItem.coupon_exp_day - left_day;
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    // A receive time that fails to parse drops the coupon.
                    continue;
                }
            }
            // A coupon_exp_day of zero or less keeps left_day at 0, the value the existing comment
            // marks as never expiring.
            couponItem.initRefresh(left_day);
            newList.add(couponItem);
        }
        // Swaps the reference, so a list a caller got earlier from getCoupons keeps the old,
        // unfiltered coupons.
        this.coupons = newList;
    }

    /**
     * Returns the first coupon with that id, or null.
     */
    public Coupon getCouponById(int id){

        if(this.coupons!=null){
            for(Coupon item:this.coupons){
                if(item.coupon_id==id){
                    return item;
                }
            }
        }

        return null;
    }

    public List<Order> getOrderHistory() {
        return orderHistory;
    }

    public void setOrderHistory(List<Order> orderHistory) {
        this.orderHistory = orderHistory;
    }

    private List<Order> tmpOrderForQuery;

    public List<Order> getTmpOrderForQuery() {
        return tmpOrderForQuery;
    }

    public void setTmpOrderForQuery(List<Order> tmpOrderForQuery) {
        this.tmpOrderForQuery = tmpOrderForQuery;
    }
}
