/*
 * Order history row: inflates the order item layout, and update shows an Order's start,
 * destination, price and time, with an optional status line under the price.
 */
package com.rensania.client.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensania.client.R;
import com.rensania.common.CommonConstants;
import com.rensania.common.Utils;
import com.rensania.common.data.Order;

public class OrderItemView extends FrameLayout{
	/**
	 * Order and position are kept so code holding the row can read back which Order and list entry
	 * it shows.
	 */
	private Order order;
	private int position;
	private TextView start;
	private TextView destination;
	private TextView price;
	private TextView time;

	public OrderItemView(Context context) {   
		super(context);

		View view = View.inflate(context, R.layout.view_order_item, null);

		start = (TextView)view.findViewById(R.id.order_start);
		destination = (TextView)view.findViewById(R.id.order_end);
		price = (TextView)view.findViewById(R.id.order_price);
		time = (TextView)view.findViewById(R.id.order_time);
		addView(view);
	}

	public int getPosition() {
	return position;
}
	public void setPosition(int position) {
	this.position = position;
}

	public Order getOrder() {
	return order;
}
	public void setOrder(Order order) {
	this.order = order;
}
	
	/**
	 * Short form that shows the status line, passing hide as false.
	 */
	public void update(Order order, int position, Context context) {
		update(order, position, context, false);
	}

	public void update(Order order, int position, Context context, boolean hide) {
		this.position = position;
		this.order = order;
		start.setText(order.getStar_loc_str());
		destination.setText(order.getDest_loc_str());
		String allmoney = Utils.catPrice(order.getOrder_allMoney());
		String priceStr = context.getString(R.string.price_yuan, allmoney);
		// Unless hide is set, a done order gets a second line with the paid label and an order
		// with either cancel status gets an empty second line; other statuses, or hide true, show
		// only the price.
		if(!hide){
			if(order.getOrder_status() == CommonConstants.OrderStatus.ORDER_STATUS_DONE){
				priceStr += "\n" + "已付款";
			}else if(order.getOrder_status() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED || 
					order.getOrder_status() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE ){
				priceStr += "\n";
			}
		}
		price.setText(priceStr);
		time.setText(order.getTimeStr());
	}
}
