/*
 * Lists the user's past orders, leaving out cancelled ones, and pages in more through a footer
 * row. The first page comes from the history stored in DeviceCommon. Tapping the footer sends a
 * request for the next page, and the result returns as an ACTION_MORE_HISTORY_RESULT broadcast;
 * its receiver appends the new orders and decides whether the footer stays. Tapping an order opens
 * OrderDetailActivity with that order in the intent.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.view.OrderItemView;
import com.rensania.client.view.QueryFooterView;
import com.rensania.common.CommonConstants;
import com.rensania.common.data.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends Activity implements AdapterView.OnItemClickListener
{
	private ListView 		 listView;
	private OrderAdapter     adapter;
	private OrderStatusReciever reciever = null;
	private List<Order> orderDatas;
    /**
     * True while another page may exist; it adds one extra footer row after the orders.
     */
    private boolean isListFooterEnable;
    /**
     * Last page loaded: the footer asks for currentPage + 1, and the receiver raises it only after
     * a non-empty result.
     */
    private int currentPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		
		//注册监听事件
		reciever = new OrderStatusReciever();
		IntentFilter filter = new IntentFilter(Constants.Action.ACTION_MORE_HISTORY_RESULT);
		// Only senders holding this app's BROADCAST permission can reach the receiver, which is
		// unregistered in onDestroy.
		registerReceiver(reciever, filter, Manifest.permission.BROADCAST, null);
		
		//加载历史订单数据
		filterInfoDatas();

		// The adapter is created after filterInfoDatas has already run, so that call's notify step
		// is skipped and the list is read on first layout.
		adapter = new OrderAdapter();
		listView = (ListView) findViewById(R.id.datas_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void filterInfoDatas() {
		currentPage = 1;
		if ( orderDatas == null ) {
			orderDatas = new ArrayList<Order>();
		}
		orderDatas.clear();
		
		List<Order> items = DeviceCommon.GetInstance().getOrderHistory();
		if ( items != null && items.size() > 0 ) {
			// The footer is offered when the stored history holds 10 or more orders, counted
			// before cancelled ones are dropped. So 10 orders with 3 cancelled still show 7 rows
			// plus a footer.
			isListFooterEnable = items.size() < 10 ? false : true;
			for ( Order d : items ) {
				if ( d.order_status == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED || d.order_status == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE ) continue;
				orderDatas.add(d);
			}
		}
		
		if ( adapter != null ) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if ( orderDatas == null ) return 0;
			// With the footer on, 7 orders give a count of 8, and position 7 is the footer.
			return isListFooterEnable ? orderDatas.size()+1 : orderDatas.size();
		}

		@Override
		public Object getItem(int pos) {
			if ( orderDatas == null || orderDatas.isEmpty() ) return null;
			if ( pos < orderDatas.size() ) {
				return orderDatas.get(pos);
			} else {
				return null;
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			// Footer rows get view type 1 and orders type 0, so a recycled OrderItemView is never
			// handed to the footer branch of getView, or the reverse.
			return !isListFooterEnable ? 0 : (position >= orderDatas.size() ? 1 : 0);
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			View result = null;
			
			if ( isListFooterEnable && pos >= orderDatas.size() ) {
				QueryFooterView textItem = null;
				if ( convertView == null )
					textItem = new QueryFooterView(OrderHistoryActivity.this);
				else
					textItem = (QueryFooterView)convertView;
				result = textItem;
			} else {
				OrderItemView itemView = null;
				if ( convertView == null ) {
					itemView = new OrderItemView(OrderHistoryActivity.this);
					result = itemView;
				} else {
					itemView = (OrderItemView)convertView;
					result = itemView;
				}
				
				Order info = null;
				try {
					// A failed lookup leaves info null, and the view is returned without being
					// updated.
					info = orderDatas.get(pos);
				} catch (Exception e) {
				}
				
				if ( info != null ) itemView.update(info, pos, OrderHistoryActivity.this);
			}
			
			return result;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View item, int pos,
			long id) {
		// The footer is recognised by its view class; the reply to the request arrives later
		// through OrderStatusReciever, not as a return value.
		if ( adapterView == listView && item instanceof QueryFooterView ) {
			ProtocolManager.GetInstance().SendSyncUserInfosForHistory(currentPage+1, Constants.Request.REQ_CODE_GET_USER_INFO_HISTORY_MORE);
		} else {
			// Skips positions that hold no order.
			if ( pos >= orderDatas.size() ) return;
			Order data = orderDatas.get(pos);
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra(Constants.Extras.EXTRA_ORDER_DATA, data);
			startActivity(intent);
		}
	}
	
	private class OrderStatusReciever extends BroadcastReceiver	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent != null && Constants.Action.ACTION_MORE_HISTORY_RESULT.equals(intent.getAction()) ) {
				// The page is handed over through DeviceCommon's temporary slot, which is cleared
				// at once so the same list cannot be appended twice.
				List<Order> list = DeviceCommon.GetInstance().getTmpOrderForQuery();
				DeviceCommon.GetInstance().setTmpOrderForQuery(null);
				// An empty page ends paging: the footer is removed and currentPage stays as it is.
				if ( list == null || list.size() == 0 ) {
					isListFooterEnable = false;
					if ( adapter != null ) adapter.notifyDataSetChanged();
					return;
				} else {
					for ( Order d : list ) {
						if ( d.order_status == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED || d.order_status == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE ) continue;
						orderDatas.add(d);
					}
					currentPage++;
					// Paging stops once more than 100 orders are held, or when the page had fewer
					// than 10 entries and is taken as the last one.
					if ( orderDatas.size() > 100 ) {
						isListFooterEnable = false;
					} else {
						isListFooterEnable = list.size() < 10 ? false : true;
					}
					if ( adapter != null ) adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if ( reciever != null ) {
			unregisterReceiver(reciever);
			reciever = null;
		}
		super.onDestroy();
	}
}
