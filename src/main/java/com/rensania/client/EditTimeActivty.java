/*
 * Lets the user pick an order time as a day choice plus an hour and minute, editing either the
 * temporary ShunFeng form data or the account's client form data depending on a boolean intent
 * extra. onCreate and onNewIntent copy the stored values into three fields, refreshView rebuilds
 * the hour and minute options for the chosen day, and refreshViewLabels then updates the headings
 * and redraws all three lists. A tap on any list changes one field and reruns refreshView. The OK
 * button writes the three fields back to the same form object, sets RESULT_OK and finishes. The
 * three inner adapters read the shared fields to mark the current choice.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.client.view.TextItemView;
import com.rensania.common.CommonConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditTimeActivty extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Boolean extra: true edits the ShunFeng temporary form and limits the day choices to three;
	 * absent or false edits the account form.
	 */
	public static final String EXTRA_TYPE = "extra.timetype";
	
	private ListView timeTypeList, timeHourList, timeMinuteList;
	private TimeTypeAdapter timetypeAdapter;
	private TimeHourAdapter timeHourAdapter;
	private TimeMinuteAdapter timeMinuteAdapter;
	private TextView timeTypeText, timeHourText, timeMinuteText;
	/**
	 * Working copies of the selection; -1 in hour and minute marks the right-now choice, which has
	 * no clock time.
	 */
	private int timeTypeValue, timeHourValue, timeMinuteValue;
	private boolean isShunfeng ;
	/**
	 * Set when the day is unset or changed; the next label refresh then snaps hour and minute to
	 * the first entries of the rebuilt lists and clears it.
	 */
	private boolean need_set_first_opt = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_time);
		try{
			
			// A failed read falls back to the account form.
			isShunfeng=getIntent().getBooleanExtra(EXTRA_TYPE, false);
		}catch(Exception e){
			isShunfeng = false;
		}
		if(isShunfeng){
			ShunFengFormData formData = DeviceCommon.getInstance().getShunfengFormData_tmp();
			timeTypeValue = formData.getTimeType();
			timeHourValue = formData.getTimeHour();
			timeMinuteValue = formData.getTimeMinute();
		}else{	
			ClientFormData clientStatusData = Account.getInstance().getFormData();
			timeTypeValue = clientStatusData.getTimeType();
			timeHourValue = clientStatusData.getTimeHour();
			timeMinuteValue = clientStatusData.getTimeMinute();
		}
		Button btn = (Button) findViewById(R.id.time_set_ok);
		btn.setOnClickListener(this);
		
		// The adapters start without hour and minute lists; refreshView at the end of onCreate
		// fills them.
		timetypeAdapter = new TimeTypeAdapter();
		timeHourAdapter = new TimeHourAdapter();
		timeMinuteAdapter = new TimeMinuteAdapter();
		
		timeTypeList = (ListView) findViewById(R.id.time_type_list);
		timeTypeList.setAdapter(timetypeAdapter);
		timeTypeList.setOnItemClickListener(this);
		
		timeHourList = (ListView) findViewById(R.id.time_hour_list);
		timeHourList.setAdapter(timeHourAdapter);
		timeHourList.setOnItemClickListener(this);
		
		timeMinuteList = (ListView) findViewById(R.id.time_minute_list);
		timeMinuteList.setAdapter(timeMinuteAdapter);
		timeMinuteList.setOnItemClickListener(this);
		

		timeTypeText = (TextView) findViewById(R.id.time_type);
		timeHourText = (TextView) findViewById(R.id.time_hour);
		timeMinuteText = (TextView) findViewById(R.id.time_minute);
		
		refreshView();
	}

	/**
	 * Repeats the load from onCreate so a reused instance shows the form values as they are now.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		try{
			isShunfeng=intent.getBooleanExtra(EXTRA_TYPE, false);
		}catch(Exception e){
			isShunfeng=false;
		}
		if(isShunfeng){
			ShunFengFormData formData = DeviceCommon.getInstance().getShunfengFormData_tmp();
			timeTypeValue = formData.getTimeType();
			timeHourValue = formData.getTimeHour();
			timeMinuteValue = formData.getTimeMinute();
		}else{	
			ClientFormData clientStatusData = Account.getInstance().getFormData();
			timeTypeValue = clientStatusData.getTimeType();
			timeHourValue = clientStatusData.getTimeHour();
			timeMinuteValue = clientStatusData.getTimeMinute();
		}
		refreshView();
	}
	
	private void refreshViewLabels(){
		// Any other type value leaves the heading text unchanged.
		if(timeTypeValue == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
			timeTypeText.setText(R.string.time_now);
			
		} else if(timeTypeValue == CommonConstants.OrderDateType.DAY_TODAY){
			timeTypeText.setText(R.string.time_today);
			
		} else if(timeTypeValue == CommonConstants.OrderDateType.DAY_TOMORROW) {
			timeTypeText.setText(R.string.time_tomorrow);
			
		} else if(timeTypeValue == CommonConstants.OrderDateType.DAY_AFTER_TOMORROW){
			timeTypeText.setText(R.string.time_after_tom);
			
		}


		// Right now has no clock time, so both headings show a placeholder.
		if(timeTypeValue == CommonConstants.OrderDateType.DAY_RIGHTNOW){
			timeHourText.setText(" -- ");
			timeMinuteText.setText(" -- ");
		}else{
			// After a day change the old hour and minute may not be in the new lists, so the first
			// offered entries are taken; for today these are the earliest slot computed in
			// refreshView.
			if(need_set_first_opt){
				timeHourValue = timeHourAdapter.getHours().get(0);
				timeMinuteValue = timeMinuteAdapter.getMinute().get(0);
				need_set_first_opt = false;
			}
			// Values below 10 get a leading zero, e.g. 7 becomes "07", before filling the format
			// string.
			String s = getString(R.string.x_hour, 
					timeHourValue <= 9 ? ("0" + String.valueOf(timeHourValue)) : String.valueOf(timeHourValue));
			timeHourText.setText(s);
			s = getString(R.string.x_minute,
					timeMinuteValue <= 9 ? "0" + String.valueOf(timeMinuteValue) : String.valueOf(timeMinuteValue));
			timeMinuteText.setText(s);
		}
		// Redrawing all three lists updates which row is marked as current.
		timeMinuteAdapter.notifyDataSetChanged();
		timetypeAdapter.notifyDataSetChanged();
		timeHourAdapter.notifyDataSetChanged();
	}
	
	private void refreshView() {
		// An unset type defaults to today and, through the flag, to its earliest slot.
		if(timeTypeValue == CommonConstants.OrderDateType.DAY_NONE){
			timeTypeValue = CommonConstants.OrderDateType.DAY_TODAY;
			need_set_first_opt = true;
		}
		
		if(timeTypeValue == CommonConstants.OrderDateType.DAY_RIGHTNOW){
			// Each list gets a single -1 entry, drawn as " -- ", so no real hour or minute can be
			// picked.
			timeMinuteValue = -1;
			timeHourValue = -1;

			List<Integer> hourDatas = new ArrayList<Integer>();
			hourDatas.add(-1);
			timeHourAdapter.setHours(hourDatas);

			List<Integer> minuteDatas = new ArrayList<Integer>();
			minuteDatas.add(-1);
			timeMinuteAdapter.setMinute(minuteDatas);

		}else if(timeTypeValue == CommonConstants.OrderDateType.DAY_TODAY) {
			Date date = new Date();
			int chour = date.getHours();
			int minute = date.getMinutes();
			// round up to the next available 10-minute slot, at least 10 minutes ahead
			if(minute + 20 >= 60){
				chour += 1;
				minute = 0;
			} else {
				int t = minute / 10;
				int remainder = minute % 10;
				if(remainder >= 5) {
					t += 2;
				} else {
					t += 1;
				}
				if(t > 5){
					t = 5;
				}
				minute = t*10;
			}
			
			// Hours run from this value to 24 inclusive, so hour 0 is never offered for today.
			if(chour < 1){
				chour = 1;
			} 
			int endHour = 24;

			List<Integer> hourDatas = new ArrayList<Integer>();
			for(int i = chour; i <= endHour; i ++){
				hourDatas.add(i);
			}
			timeHourAdapter.setHours(hourDatas);

			List<Integer> minuteDatas = new ArrayList<Integer>();
			// Only while the flag is set does the minute list start at the computed slot, e.g. 30,
			// 40, 50 at 14:23; once an hour is picked the flag is clear and all steps 0 to 50
			// return.
			if(need_set_first_opt){
				for(int i = minute; i < 60; i += 10){
					minuteDatas.add(i);
				}
			}else{
				for(int i = 0; i < 60; i += 10){
					minuteDatas.add(i);
				}
			}
			timeMinuteAdapter.setMinute(minuteDatas);

		} else {
			// Tomorrow and after tomorrow offer every hour from 0 to 24 and minutes in 10-minute
			// steps.
			List<Integer> hourDatas = new ArrayList<Integer>();
			for(int i = 0; i <= 24; i ++){
				hourDatas.add(i);
			}
			timeHourAdapter.setHours(hourDatas);

			List<Integer> minuteDatas = new ArrayList<Integer>();
			for(int i = 0; i < 60; i += 10){
				minuteDatas.add(i);
			}
			timeMinuteAdapter.setMinute(minuteDatas);

		}
		refreshViewLabels();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		// Every row is a TextItemView, and its stored value is what gets read back.
		TextItemView itemView = (TextItemView) view;
		if(list == timeTypeList){
			int _timeTypeValue = itemView.getValue();
			// Tapping the day already chosen does nothing, so the picked hour and minute are kept.
			if(_timeTypeValue != timeTypeValue){
				timeTypeValue = _timeTypeValue;
				need_set_first_opt = true;
				if(timeTypeValue == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
					timeMinuteValue = -1;
					timeHourValue = -1;
				}
				refreshView();
			}
		} else if(list == timeHourList){
			// Under right now the only hour row holds -1; mapping it to 6 has no lasting effect,
			// because refreshView sets both values back to -1 for that day.
			timeHourValue = itemView.getValue();
			timeHourValue = timeHourValue < 0 ? 6 : timeHourValue;
			refreshView();
		} else if(list == timeMinuteList){
			// Same guard for the minute placeholder, which refreshView likewise resets under right
			// now.
			timeMinuteValue = itemView.getValue();
			timeMinuteValue = timeMinuteValue < 0 ? 0 : timeMinuteValue;
			refreshView();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Writes into the same form object the values were loaded from, chosen again by
		// isShunfeng.
		if(v.getId() == R.id.time_set_ok){
			if(isShunfeng){
				ShunFengFormData formData = DeviceCommon.getInstance().getShunfengFormData_tmp();
				formData.setTimeType(timeTypeValue);
				formData.setTimeHour(timeHourValue);
				formData.setTimeMinute(timeMinuteValue);
			}else{
				ClientFormData formData = Account.getInstance().getFormData();
				formData.setTimeType(timeTypeValue);
				formData.setTimeHour(timeHourValue);
				formData.setTimeMinute(timeMinuteValue);
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Day rows: three in ShunFeng mode, four otherwise with right now first.
	 */
	private class TimeTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return isShunfeng ? 3 : 4;
		}
		@Override
		public Object getItem(int pos) {
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View cache, ViewGroup group) {
			TextItemView item;
			if(cache == null){
				item = new TextItemView(EditTimeActivty.this);
			} else {
				item = (TextItemView) cache;
			}
			String label = null;
			int value = CommonConstants.OrderDateType.DAY_TODAY;
			// Each row carries its DAY_* constant as value, and the row equal to timeTypeValue is
			// marked.
			if(isShunfeng){
				if(pos == 0){
					value = CommonConstants.OrderDateType.DAY_TODAY;
					label = getString(R.string.time_today);
				} else if(pos == 1) {
					value = CommonConstants.OrderDateType.DAY_TOMORROW;
					label = getString(R.string.time_tomorrow);
				} else if(pos == 2){
					value = CommonConstants.OrderDateType.DAY_AFTER_TOMORROW;
					label = getString(R.string.time_after_tom);
				}
				item.update(label, value, pos, EditTimeActivty.this, value == timeTypeValue);
			}else{
				// Here the row position itself is the stored value, and it is compared directly
				// with timeTypeValue for the mark.
				if(pos == 0) {
					label = getString(R.string.time_now);
				} else if(pos == 1){
					label = getString(R.string.time_today);
				} else if(pos == 2) {
					label = getString(R.string.time_tomorrow);
				} else if(pos == 3){
					label = getString(R.string.time_after_tom);
				}
				item.update(label, pos, pos, EditTimeActivty.this, pos == timeTypeValue);				
			}
			
			return item;
		}
	}
	
	/**
	 * Shows the hour list set by refreshView; getView reads it without a null check, so setHours
	 * must have run before the list draws.
	 */
	private class TimeHourAdapter extends BaseAdapter {
		
		private List<Integer> hours;
		
		public void setHours(List<Integer> hours) {
			this.hours = hours;
		}
		
		public List<Integer> getHours() {
			return hours;
		}
		
		@Override
		public int getCount() {
			return hours == null ? 0 : hours.size();
		}
		@Override
		public Object getItem(int pos) {
			return hours == null ? null : hours.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View cache, ViewGroup group) {
			TextItemView item;
			if(cache == null){
				item = new TextItemView(EditTimeActivty.this);
			} else {
				item = (TextItemView) cache;
			}
			int value;
			String label;
			// A negative value is the right-now placeholder and keeps the " -- " label.
			value = hours.get(pos);
			label = " -- ";
			if(value >= 0){
				label = getString(R.string.x_hour, 
						value <= 9 ? "0" + String.valueOf(value) : String.valueOf(value));
			}
			item.update(label, value, pos, EditTimeActivty.this, value == timeHourValue);
			return item;
		}
	}
	
	/**
	 * Works like the hour adapter, for the minute list.
	 */
	private class TimeMinuteAdapter extends BaseAdapter {
		
		private List<Integer> minute;
		
		public void setMinute(List<Integer> minute) {
			this.minute = minute;
		}
		
		public List<Integer> getMinute() {
			return minute;
		}
		
		@Override
		public int getCount() {
			return minute == null ? 0 : minute.size();
		}
		@Override
		public Object getItem(int pos) {
			return minute == null ? null : minute.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View cache, ViewGroup group) {
			TextItemView item;
			if(cache == null){
				item = new TextItemView(EditTimeActivty.this);
			} else {
				item = (TextItemView) cache;
			}
			int value;
			String label;
			value = minute.get(pos);
			label = " -- ";
			if(value >= 0){
				label = getString(R.string.x_minute,
						value <= 9 ? "0" + String.valueOf(value) : String.valueOf(value));
			}
			item.update(label, value, pos, EditTimeActivty.this, value == timeMinuteValue);
			return item;
		}
	}
	
}
