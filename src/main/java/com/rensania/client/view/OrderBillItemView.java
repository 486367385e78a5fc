/*
 * List row for choosing orders in a bill: it inflates the bill item layout into itself, and update
 * fills start, destination, price and time from an Order, with a check icon that is coloured or
 * grey depending on the chosen flag.
 */
package com.rensania.client.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensania.client.R;
import com.rensania.common.Utils;
import com.rensania.common.data.Order;

public class OrderBillItemView extends FrameLayout{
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
	private ImageView chooseIcon;

	public OrderBillItemView(Context context) {
		super(context);

		View view = View.inflate(context, R.layout.view_orderbill_item, null);

		start = (TextView)view.findViewById(R.id.order_start);
		destination = (TextView)view.findViewById(R.id.order_end);
		price = (TextView)view.findViewById(R.id.order_price);
		time = (TextView)view.findViewById(R.id.order_time);
		chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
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

	public void update(Order order, int position, Context context, boolean choose) {
		this.position = position;
		this.order = order;
		start.setText(order.getStar_loc_str());
		destination.setText(order.getDest_loc_str());
		// The total amount is formatted by Utils.catPrice and then placed into the price_yuan
		// string resource.
		String allmoney = Utils.catPrice(order.getOrder_allMoney());
		String priceStr = context.getString(R.string.price_yuan, allmoney);
		if (choose){
			chooseIcon.setImageResource(R.drawable.duihao);
		}else {
			chooseIcon.setImageResource(R.drawable.duihao_gray);
		}
		price.setText(priceStr);
		time.setText(order.getTimeStr());
	}
	
	
	
}
