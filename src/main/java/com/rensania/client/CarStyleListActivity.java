/*
 * Shows the car styles that DeviceCommon holds, one TextItemView per style, and on a tap starts
 * the price screen for that style. The list is taken once in onCreate. The adapter and the click
 * handler both index that same field, so a row's position leads straight to its style.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rensania.client.data.DeviceCommon;
import com.rensania.client.view.TextItemView;
import com.rensania.common.data.CarCatagory;

import java.util.List;

/**
 * Lists the car styles by name; a tap opens CarStylePriceActivity with the style's id as
 * "carstyle.id".
 */
public class CarStyleListActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<CarCatagory> datas;
	private CarStyleAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carstyle_list);
		// May be null; getCount then reports 0 rows, so no row can be tapped.
		datas = DeviceCommon.GetInstance().getCarCatagories();
		adapter = new CarStyleAdapter();
		listView = (ListView) findViewById(R.id.datas_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(this, CarStylePriceActivity.class);
		intent.putExtra("carstyle.id", datas.get(pos).car_style_id);
		startActivity(intent);
	}

	private class CarStyleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}
		@Override
		public Object getItem(int pos) {
			return datas.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			// The row id is just the position; the style id is read from the item itself in
			// onItemClick.
			return pos;
		}
		@Override
		public View getView(int pos, View cache, ViewGroup parent) {
			TextItemView item;
			// A view is built only when none is recycled. Its left, vertically centred gravity is
			// set once here and carries over when the view is reused.
			if(cache == null){
				item = new TextItemView(CarStyleListActivity.this);
				item.getName().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				item = (TextItemView) cache;
			}
			CarCatagory car = datas.get(pos);
			// Every row, new or recycled, is refilled from the style at pos, so a reused view
			// never shows a stale name.
			item.update(car.car_style_name, car.car_style_id, pos, CarStyleListActivity.this, false);
			return item;
		}
	}
}
