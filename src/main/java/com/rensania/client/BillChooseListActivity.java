/*
 * Lists orders that can be invoiced, lets the user pick them, and passes the picks to
 * BillActivity. On resume it requests the bill list if none is loaded; the receiver takes the list
 * from DeviceCommon, selects every order and sums their prices. Row taps and the choose-all toggle
 * keep chosenOrders, each Order's selected flag and chosenTotalPrice in step. refreshViews redraws
 * the total and enables Next only at five or more orders. When BillActivity returns RESULT_OK, the
 * ids that were sent are removed from both lists.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.view.OrderBillItemView;
import com.rensania.common.data.Order;

import java.util.ArrayList;
import java.util.List;

public class BillChooseListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TextView textChooseAll, textTotal;
	private Button next;
	private ImageView chooseIcon;
	
	private OrderAdapter adapter;
	
	/**
	 * Orders from the last bill-list broadcast; null until the first one arrives, so the adapter
	 * and the click handlers check for null.
	 */
	private List<Order> datas;
	
	/**
	 * The currently selected subset of datas; chosenTotalPrice is the sum of their order_allMoney,
	 * with unparsable amounts counted as 0.
	 */
	private List<Order> chosenOrders;
	private double chosenTotalPrice;
	
	/**
	 * Drives the choose-all icon; it starts true to match the receiver selecting every order on
	 * load.
	 */
	private boolean isChooseAll;
	/**
	 * Ids sent to BillActivity, kept so onActivityResult knows which orders to remove; cleared
	 * after each result.
	 */
	private String ids;
	
	private BillChooseReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billchoose_list);
		
		receiver = new BillChooseReceiver();
		IntentFilter filter = new IntentFilter(Constants.Action.ACTION_BILLLIST_SUCCESS);
		registerReceiver(receiver, filter, Manifest.permission.BROADCAST, null);
		
		textChooseAll = (TextView) findViewById(R.id.choose_all);
		textTotal = (TextView) findViewById(R.id.total);
		next = (Button) findViewById(R.id.next);
		chooseIcon = (ImageView) findViewById(R.id.choose_icon);
		
		textChooseAll.setOnClickListener(this);
		next.setOnClickListener(this);
		
		ListView list = (ListView) findViewById(R.id.datas_list);
		list.setOnItemClickListener(this);
		
		chosenOrders = new ArrayList<Order>();
		isChooseAll = true;
		chosenTotalPrice = 0d;
		adapter = new OrderAdapter();
		list.setAdapter(adapter);
		
		refreshViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched only when nothing is loaded, so returning from BillActivity keeps
		// the current selection unless every order was billed.
		if (datas == null || datas.isEmpty()) {
			ProtocolManager.GetInstance().SendGetBillList();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	private void refreshViews() {
		if (isChooseAll) {
			chooseIcon.setImageResource(R.drawable.duihao);
		} else {
			chooseIcon.setImageResource(R.drawable.duihao_gray);
		}
		
		// Colour spans rely on fixed label lengths: 3 characters before the price, then 4 between
		// price and count. E.g. 12.5 and 6 orders: "12.5" orange at 3..7, gray 7..11, "6" orange
		// at 11..12, and the rest gray.
		String price = String.format("%.1f", chosenTotalPrice);
		String amount = String.valueOf(chosenOrders.size());
		String text = "合计：" + price + "元  共" + amount + "个行程";
		SpannableString ss = new SpannableString(text);
		int textGray = getResources().getColor(R.color.text_color);
		int textOrange = getResources().getColor(R.color.text_color_orange);
		
		ss.setSpan(new ForegroundColorSpan(textGray), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(textOrange), 3, price.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int start = price.length() + 3;
		ss.setSpan(new ForegroundColorSpan(textGray), start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start += 4;
		ss.setSpan(new ForegroundColorSpan(textOrange), start, start + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start += amount.length();
		ss.setSpan(new ForegroundColorSpan(textGray), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		textTotal.setText(ss);
		
		adapter.notifyDataSetChanged();
		// Fewer than five chosen orders disables Next; onClick checks the same bound again before
		// starting BillActivity.
		if (chosenOrders.size() < 5) {
			next.setEnabled(false);
			next.setBackgroundResource(R.drawable.commbtn_selector);
		} else {
			next.setEnabled(true);
			next.setBackgroundResource(R.drawable.orgbtn_selector);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Only a successful bill removes orders; an id that fails to parse stays -1 and is
		// skipped. Removing from the chosen list subtracts the order's price before the order
		// leaves datas.
		if (resultCode == RESULT_OK && this.ids != null) {
			String[] ss = ids.split(",");
			for (String s : ss) {
				int order_id = -1;
				try {
					order_id = Integer.parseInt(s.trim());
				} catch (Exception e) {}
				if (order_id > 0) {
					removeOrderInChosen(order_id);
					removeOrderInData(order_id);
				}
			}
			refreshViews();
		}
		// Cleared on any result, so a later successful result cannot remove an earlier batch.
		this.ids = null;
	};
	
	@Override
	public void onClick(View v) {
		if (v == next) {
			String ids = null;
			// Ids are joined in selection order, e.g. orders 3, 8 and 11 give "3,8,11".
			if (chosenOrders.size() >= 5) {
				for (Order o : chosenOrders) {
					if (ids == null) {
						ids = String.valueOf(o.order_id);
					} else {
						ids = ids + "," + o.order_id;
					}
				}
				this.ids = ids;
				Intent intent = new Intent(this, BillActivity.class);
				intent.putExtra("extra.chosen.ids", ids);
				String price = String.format("%.1f", chosenTotalPrice);
				intent.putExtra("extra.chosen.money", price);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "请选择5单以上的行程", Toast.LENGTH_SHORT).show();
			}
		} else if (v == textChooseAll) {
			// Toggling rebuilds the selection from scratch: selecting all adds every order again
			// and recomputes the total, while deselecting leaves the list empty and the total at
			// 0.
			isChooseAll = !isChooseAll;
			chosenTotalPrice = 0d;
			chosenOrders.clear();
			// the bill list may not have arrived yet
			if (datas != null) {
				if (isChooseAll) {
					for (Order o : datas) {
						o.selected = true;
						chosenOrders.add(o);
						float price = 0.0f;
						try {
							price = Float.parseFloat(o.order_allMoney);
						} catch (Exception e) {}
						chosenTotalPrice += price;
					}
				} else {
					for (Order o : datas) {
						o.selected = false;
					}
				}
			}
			refreshViews();
		}
	}
	
	/**
	 * Orders already chosen, matched by id, are skipped, so one order's price cannot be added to
	 * the total twice here.
	 */
	private void addOrderToChosen(Order order) {
		if (chosenOrders != null && order != null) {
			boolean found = false;
			for (Order o : chosenOrders) {
				if (o.getOrder_id() == order.order_id) {
					found = true;
					break;
				}
			}
			if (!found) {
				chosenOrders.add(order);
				double price = 0.0d;
				try {
					price = Double.parseDouble(order.order_allMoney);
				} catch (Exception e) {}
				chosenTotalPrice += price;
			}
		}
	}
	
	/**
	 * Removes the first order with this id; nothing happens if the id is absent or the list is
	 * empty.
	 */
	private void removeOrderInData(int order_id) {
		if (datas != null && !datas.isEmpty()) {
			int idx = -1;
			for (int i = 0; i < datas.size(); i++) {
				Order o = datas.get(i);
				if (o.getOrder_id() == order_id) {
					idx = i;
					break;
				}
			}
			if (idx >= 0) {
				datas.remove(idx);
			}
		}
	}
	
	/**
	 * Subtracts the removed order's price so the total follows the list; an unknown id changes
	 * nothing.
	 */
	private void removeOrderInChosen(int order_id) {
		if (chosenOrders != null && !chosenOrders.isEmpty()) {
			int idx = -1;
			for (int i = 0; i < chosenOrders.size(); i++) {
				Order o = chosenOrders.get(i);
				if (o.getOrder_id() == order_id) {
					idx = i;
					break;
				}
			}
			if (idx >= 0) {
				Order removed = chosenOrders.remove(idx);
				double price = 0.0d;
				try {
					price = Double.parseDouble(removed.order_allMoney);
				} catch (Exception e) {}
				chosenTotalPrice -= price;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int pos, long id) {
		// The position indexes datas directly because the adapter shows datas in the same order.
		Order o = datas.get(pos);
		if (o != null) {
			o.selected = !o.selected;
			if (o.selected) {
				addOrderToChosen(o);
			} else {
				removeOrderInChosen(o.order_id);
			}
			// Choose-all is on only when every loaded order is now selected.
			isChooseAll = chosenOrders.size() == datas.size();
			refreshViews();
		}
	}
	
	private class OrderAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return (datas == null || datas.isEmpty() || pos >= datas.size()) ? null : datas.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View cache, ViewGroup parent) {
			OrderBillItemView item = null;
			// Rows are reused from the ListView's recycled views; the selected flag is passed so a
			// reused row redraws its check state.
			if (cache == null) {
				item = new OrderBillItemView(BillChooseListActivity.this);
			} else {
				item = (OrderBillItemView) cache;
			}
			Order info = null;
			try {
				info = datas.get(pos);
			} catch (Exception e) {}
			if (info != null) {
				item.update(info, pos, BillChooseListActivity.this, info.selected);
			}
			return item;
		}
	}
	
	private class BillChooseReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && Constants.Action.ACTION_BILLLIST_SUCCESS.equals(intent.getAction())) {
				// A new list replaces the old selection entirely. The shared copy in DeviceCommon
				// is set to null after reading, and a null list becomes empty so later code can
				// iterate it.
				chosenOrders.clear();
				datas = DeviceCommon.GetInstance().getTmpBillForQuery();
				DeviceCommon.GetInstance().setTmpBillForQuery(null);
				if (datas == null) {
					datas = new ArrayList<Order>();
				}
				chosenTotalPrice = 0d;
				// Every arriving order starts selected, and its amount is added to the total.
				if (!datas.isEmpty()) {
					for (Order o : datas) {
						o.selected = true;
						chosenOrders.add(o);
						double price = 0.0d;
						try {
							price = Double.parseDouble(o.order_allMoney);
						} catch (Exception e) {}
						chosenTotalPrice += price;
					}
				}
				isChooseAll = true;
				refreshViews();
			}
		}
	}
}
