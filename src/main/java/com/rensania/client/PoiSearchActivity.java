/*
 * Lets the user pick a start or destination point and writes the chosen coordinates and address
 * into a shared form object, then finishes with RESULT_OK. The int extra under EXTRA_TYPE sets
 * searchType, which decides three things: the screen title, which cached location history fills
 * the list, and which form and field get the tapped entry. Each non-empty change to the keyword
 * box sends a Tencent keyword search bounded to the user's city. onSuccess then replaces the
 * SugAdapter rows with the results. onCreate builds the region and the adapter before refreshView
 * appends the history rows.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.client.view.AddressItemView;
import com.rensania.common.data.Location;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PoiSearchActivity extends Activity implements HttpResponseListener, TextWatcher,
		AdapterView.OnItemClickListener {
	/**
	 * Intent extra key whose int value is one of the SEARCH_TYPE constants; a missing extra falls
	 * back to SEARCH_TYPE_DESTINATION.
	 */
	public static final String EXTRA_TYPE = "extra.searchtype";

	public static final int SEARCH_TYPE_DESTINATION = 0;
	public static final int SEARCH_TYPE_START = 1;
	
	// 顺风车
	public static final int SEARCH_TYPE_DESTINATION_SHUNFENG = 2;
	public static final int SEARCH_TYPE_START_SHUNFENG = 3;
	
	private EditText keyword = null;
	private TextView city = null;
	private TextView title = null;
	/**
	 * Only the two destination types take the destination branch in refreshView; any other value
	 * is treated as a start search.
	 */
	private int searchType = SEARCH_TYPE_DESTINATION;
	/**
	 * Built once in onCreate from the form's city with autoExtend(false), and reused as the
	 * boundary of every keyword search.
	 */
	private SearchParam.Region region;
	private TencentSearch tencentSearch;
	private ListView dataList;
	private SugAdapter sugAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		final Intent intent = getIntent();
		if(intent != null) {
			searchType = intent.getIntExtra(EXTRA_TYPE, SEARCH_TYPE_DESTINATION);
		}
		city = (TextView) this.findViewById(R.id.city);
		title = (TextView) this.findViewById(R.id.title);
		keyword = (EditText) this.findViewById(R.id.keyword);
		keyword.addTextChangedListener(this);
		tencentSearch = new TencentSearch(this);
		ClientFormData data = Account.getInstance().getFormData();
		// When the form holds no city, a fixed default region name is searched instead.
		if(TextUtils.isEmpty(data.getUserCity())) {
			region = new SearchParam.Region().poi("大连").autoExtend(false);
		} else {
			region = new SearchParam.Region().poi(data.getUserCity()).autoExtend(false);
		}
		dataList = (ListView) this.findViewById(R.id.datas_list);
		sugAdapter = new SugAdapter();
		// For a plain start search, the current location is added before refreshView appends the
		// history, so it becomes row 0.
		if(searchType == SEARCH_TYPE_START && data.getUserLocation()!=null && !TextUtils.isEmpty(data.getUserLocation().geoAddress)) {
			String address = data.getUserLocation().geoAddress;
			LatLng loc = new LatLng(data.getUserLocation().latitude, data.getUserLocation().longitude);
			sugAdapter.add(new AddressWrapper(address, loc));
		}
		dataList.setAdapter(sugAdapter);
		dataList.setOnItemClickListener(this);
		refreshView();
	}
	
	private void refreshView() {
		ClientFormData formData = Account.getInstance().getFormData();
		if (searchType == SEARCH_TYPE_DESTINATION || searchType == SEARCH_TYPE_DESTINATION_SHUNFENG) {
			this.title.setText(R.string.title_search_end);
			// Clearing the box fires onTextChanged, but with empty text, so no search request is
			// sent.
			keyword.setText(null);
			List<Location> cacheAddr = DeviceCommon.GetInstance().getUsedDestLocation();
			if(cacheAddr!=null) {
				for (Location loc : cacheAddr) {
					sugAdapter.add(new AddressWrapper(loc.geoAddress, new LatLng(loc.latitude, loc.longitude)));
				}
			}
		} else {
			this.title.setText(R.string.title_search_start);
			String s = keyword.getText().toString();
			if(s!=null && s.length()>0) {
				
			}
			List<Location> cacheAddr = DeviceCommon.GetInstance().getUsedStartLocation();
			if(cacheAddr!=null) {
				for (Location loc : cacheAddr) {
					sugAdapter.add(new AddressWrapper(loc.geoAddress, new LatLng(loc.latitude, loc.longitude)));
				}
			}
		} 
		// Called once after all rows are appended, so the list redraws a single time.
		sugAdapter.notifyDataSetChanged();
		// The label shows the form's city as is, even when empty, although the search region then
		// uses the default name.
		city.setText(formData.getUserCity());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			searchType = intent.getIntExtra(EXTRA_TYPE,
					SEARCH_TYPE_DESTINATION);
		}
		// refreshView only appends rows, so the old ones are dropped first; for a plain start
		// type, clear puts the current location back as row 0.
		sugAdapter.clear();
		refreshView();
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, BaseObject response) {
		// The cast assumes every response reaching this listener is a SearchResultObject.
		if (response != null) {
			SearchResultObject obj = (SearchResultObject) response;
			if (obj.data != null) {
				// Results replace everything, history included. For a plain start type, clear
				// re-inserts the current location first, so three results give four rows.
				this.sugAdapter.clear();
				for (SearchResultObject.SearchResultData data : obj.data) {
					// Results lacking a location or a title are skipped.
					if(data.location!=null && data.title!=null) {
						LatLng ll = new LatLng(data.location.lat, data.location.lng);
						this.sugAdapter.add(new AddressWrapper(data.title, ll));
					}
				}
				this.sugAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * One list row: the text shown and the coordinates written to the form on tap.
	 */
	public static class AddressWrapper {
		public String address;
		public LatLng loc;
		public AddressWrapper(String address, LatLng loc) {
			this.address = address;
			this.loc = loc;
		}
	}

	private class SugAdapter extends BaseAdapter {
		/**
		 * Created lazily by add; while null, the adapter reports zero rows and clear does nothing.
		 */
		private List<AddressWrapper> datas;
		public SugAdapter() {
		}
		
		public void clear() {
			if(datas!=null) {
				datas.clear();
				// The current-location row is kept only for SEARCH_TYPE_START, matching what
				// onCreate adds.
				if(searchType == SEARCH_TYPE_START) {
					ClientFormData data = Account.getInstance().getFormData();
					if(data.getUserLocation()!=null && !TextUtils.isEmpty(data.getUserLocation().geoAddress)) {
						String address = data.getUserLocation().geoAddress;
						LatLng loc = new LatLng(data.getUserLocation().latitude, data.getUserLocation().longitude);
						this.datas.add(new AddressWrapper(address, loc));
					}
				}
			}
		}
		public void add(AddressWrapper addr) {
			if(datas == null) {
				datas = new ArrayList<>();
			}
			datas.add(addr);
		}
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int pos) {
			return datas == null ? null : datas.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The position doubles as the id, so ids are not stable across a clear.
			return pos;
		}

		@Override
		public View getView(int pos, View cache, ViewGroup parent) {
			AddressItemView item;
			// Recycled views are reused and cast, which relies on this adapter creating only
			// AddressItemView rows.
			if (cache == null) {
				item = new AddressItemView(PoiSearchActivity.this);
			} else {
				item = (AddressItemView) cache;
			}
			final AddressWrapper wrapper = this.datas.get(pos);
			item.update(wrapper, pos, PoiSearchActivity.this);
			return item;
		}
	};

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		// An empty box sends no request, so the last results stay shown.
		if (cs != null && cs.length() > 0) {
			SearchParam searchParam = new SearchParam().keyword(cs.toString())
					.boundary(region);
			tencentSearch.search(searchParam, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the wrapper that update stored in the row during getView, not the adapter entry at
		// position.
		AddressItemView addr = (AddressItemView) view;
		AddressWrapper w = addr.getWrapper();
		if(w!=null) {
			// The two ride-share types write the temporary ShunFengFormData; the other types write
			// the account's ClientFormData.
			if (searchType == SEARCH_TYPE_DESTINATION_SHUNFENG) {
				ShunFengFormData shunFengFormData = DeviceCommon.getInstance().getShunfengFormData_tmp();
				shunFengFormData.setDestinationLocation(w.loc.getLatitude(), w.loc.getLongitude()
						, w.address);
				
				setResult(RESULT_OK);
				finish();
			} else if (searchType == SEARCH_TYPE_START_SHUNFENG) {
				ShunFengFormData shunFengFormData = DeviceCommon.getInstance().getShunfengFormData_tmp();
				shunFengFormData.setStartLocation(w.loc.getLatitude(), w.loc.getLongitude()
						, w.address);
				
				setResult(RESULT_OK);
				finish();
			} else {
				ClientFormData formData = Account.getInstance().getFormData();
				// Any type other than SEARCH_TYPE_DESTINATION in this branch sets the start
				// location.
				if (searchType == SEARCH_TYPE_DESTINATION) {
					formData.setDestinationLocation(w.loc.getLatitude(), w.loc.getLongitude()
							, w.address);
				} else {
					formData.setStartLocation(w.loc.getLatitude(), w.loc.getLongitude(), w.address);
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
