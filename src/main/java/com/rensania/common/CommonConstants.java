/*
 * Shared constants for the client: storage paths built from the external storage directory,
 * payment method codes, and the integer order status codes for regular and carpool (shunfeng)
 * orders. The order date type codes select the day that Utils.startTimeToTimestamp uses to build
 * an order start time.
 */
package com.rensania.common;

import android.os.Environment;

public interface CommonConstants {
	/**
	 * Computed once, when the interface is first initialized, from the external storage directory
	 * at that moment. The two paths below are built from it.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String PROJECT = SDCARD + "/DuDu/";
	public static final String PIC_DOWNLOAD_CACHE = SDCARD + "/DuDu/cache/";

	public interface Payment {
		/**
		 * Integer codes that pick the payment method.
		 */
		int CASH = 0;
		int WEIXIN = 1;
	}

	public interface OrderStatus {
		// 订单状态(0:下单中，
		// 1:等待接单，
		// 2:司机已接受， 
		// 3:乘客就绪,
		// 4:到达目的地, 
		// 5:订单完成,
		// 6.用户取消“此时只有queue_size")
		public static final int ORDER_STATUS_ORDERING = 0;
		/**
		 * Codes 0 through 7 follow the numbering in the status comment above. The 97–99 values lie
		 * outside that range.
		 */
		public static final int ORDER_STATUS_WAIT_DRIVER_CONFIRM = 1;
		public static final int ORDER_STATUS_DRIVING = 2;
		public static final int ORDER_STATUS_USER_ONWAY = 3;
		/**
		 * 到达目的地
		 */
		public static final int ORDER_STATUS_AT_DESTINATION = 4;
		public static final int ORDER_STATUS_DONE = 5;
		public static final int ORDER_STATUS_CANCELED = 6;

		/**
		 * 任务已取消
		 */
		public static final int ORDER_STATUS_CANCELED_DRIVE = 7;

		public static final int ORDER_STATUS_CLIENT_ORDERING = 97;

		/**
		 * 当前乘客订单为等待接单
		 */
		public static final int ORDER_STATUS_WAITING = 98;
		public static final int ORDER_STATUS_UNKNOWN = 99;

	}

	// 顺风车订单状态
	public interface OrderStatusShunfeng {
		// 顺风车订单状态(0:等待接单，
		// 1:--已经（不对不存在），
		// 2:已接受， 
		// 3:乘客就绪,
		// 4:到达目的地, 
		// 5:订单完成,
		// 6.用户取消“此时只有queue_size",
		// 7.任务（顺风车）已取消“（司机已经取消）”)
		public static final int ORDER_STATUS_WAIT_TAKE = 0;
		/**
		 * Carpool statuses skip 1, as the comment above notes, and reuse the same 5, 6 and 7
		 * numbering as regular orders.
		 */
		public static final int ORDER_STATUS_TAKED = 2;
		public static final int ORDER_STATUS_USER_ON_WAY = 3;
		public static final int ORDER_STATUS_AT_DESTINATION = 4;
		public static final int ORDER_STATUS_DONE = 5;
		/**
		 * 用户自己取消,与打车的订单状态共用
		 */
		public static final int ORDER_STATUS_CANCELED = 6;
		/**
		 * 任务已取消
		 */
		public static final int ORDER_STATUS_CANCELED_DRIVE = 7;
	}

	public interface OrderDateType {
		/**
		 * startTimeToTimestamp handles only 0 to 3, and DAY_NONE, or any other value, makes it
		 * return "0".
		 */
		int DAY_NONE = -1;
		int DAY_RIGHTNOW = 0;
		int DAY_TODAY = 1;
		int DAY_TOMORROW = 2;
		int DAY_AFTER_TOMORROW = 3;
	}
}
