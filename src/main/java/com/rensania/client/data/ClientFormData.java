/*
 * Holds one order's inputs and, after ordering, its status and driver, as a mutable bean whose
 * protected fields subclasses share. clear resets what the user fills in before ordering. It keeps
 * formType, car category, coupon code, order status, driver, and the user's own position, city and
 * district. The start falls back to the user's position, so an order can go out before a start is
 * picked. The coordinate setters build a new Location stamped with the current time.
 */
package com.rensania.client.data;

import com.rensania.common.CommonConstants;
import com.rensania.common.data.DriverInformation;
import com.rensania.common.data.Location;

/**
 * The order form: start, destination, departure time, car type, coupon and, once ordered, the
 * order status and the driver. formType 0 is a regular order, timeType 0 departs now.
 */
public class ClientFormData {
	/**
	 * Only the constructor and subclasses set it; nothing here changes it.
	 */
	protected int formType;
	protected int timeType;
	protected int passenger;
	protected int timeHour;
	protected int timeMinute;
	protected Location startLocation;
	protected Location destinationLocation;
	protected float orderDistance;
	/**
	 * True once a coupon was chosen by hand; only clear sets it false again.
	 */
	protected boolean useCouponCodeUserManualSetting;

	private int carCatagory;
	private int orderStatus;
	private int useCouponCode;
	private DriverInformation driverInformation;
	private Location userLocation;
	private String userCity;
	private String userLocationDistrict;

	public ClientFormData() {
		formType = 0;
		// A new form departs now until a time type is set.
		timeType = CommonConstants.OrderDateType.DAY_RIGHTNOW;
	}

	/**
	 * Resets start, destination, time, passengers, distance and the hand-picked coupon mark.
	 */
	public void clear() {
		this.timeType = CommonConstants.OrderDateType.DAY_RIGHTNOW;
		this.passenger = 0;
		this.timeMinute = 0;
		this.timeHour = 0;
		this.startLocation = null;
		this.destinationLocation = null;
		orderDistance = 0;
		// Only the mark is reset; useCouponCode keeps its value until set again.
		this.useCouponCodeUserManualSetting = false;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public int getTimeHour() {
		return timeHour;
	}

	public void setTimeHour(int timeHour) {
		this.timeHour = timeHour;
	}

	public int getTimeMinute() {
		return timeMinute;
	}

	public void setTimeMinute(int timeMinute) {
		this.timeMinute = timeMinute;
	}

	public int getPassenger() {
		return passenger;
	}

	public void setPassenger(int passenger) {
		this.passenger = passenger;
	}

	public int getCarCatagory() {
		return carCatagory;
	}

	public void setCarCatagory(int carCatagory) {
		this.carCatagory = carCatagory;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public float getOrderDistance() {
		return orderDistance;
	}

	public void setOrderDistance(float orderDistance) {
		this.orderDistance = orderDistance;
	}

	public int getUseCouponCode() {
		return useCouponCode;
	}

	public void setUseCouponCode(int useCouponCode) {
		this.useCouponCode = useCouponCode;
	}

	/**
	 * Stores a coupon the user picked by hand (0 means none), so the automatic choice leaves it.
	 */
	public void setUseCouponCodeUserManual(int code) {
		// The mark stays true even if setUseCouponCode later replaces the code.
		this.useCouponCode = code;
		this.useCouponCodeUserManualSetting = true;
	}

	public boolean isUseCouponCodeUserManualSetting() {
		return useCouponCodeUserManualSetting;
	}

	public DriverInformation getDriverInformation() {
		return driverInformation;
	}

	public void setDriverInformation(DriverInformation driverInformation) {
		this.driverInformation = driverInformation;
	}

	public Location getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(Location userLocation) {
		this.userLocation = userLocation;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public void setUserLocationDistrict(String userLocationDistrict) {
		this.userLocationDistrict = userLocationDistrict;
	}

	/**
	 * The chosen start, else where the user is.
	 */
	public Location getStartLocation() {
		// With neither a start nor a user position this gives null.
		return startLocation != null ? startLocation : userLocation;
	}

	public void setStartLocation(Location startLocation) {
		this.startLocation = startLocation;
	}

	public void setStartLocation(double lat, double lng, String address) {
		// Each call builds a new Location instead of changing the one held.
		this.startLocation = buildLocation(lat, lng, address);
	}

	public Location getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(Location destinationLocation) {
		this.destinationLocation = destinationLocation;
	}

	public void setDestinationLocation(double lat, double lng, String address) {
		this.destinationLocation = buildLocation(lat, lng, address);
	}

	private static Location buildLocation(double lat, double lng, String address) {
		Location loc = new Location();
		loc.latitude = lat;
		loc.longitude = lng;
		loc.geoAddress = address;
		// The timestamp is taken when the location is built, in milliseconds, and not from the
		// caller.
		loc.timestamp = System.currentTimeMillis();
		return loc;
	}
}
