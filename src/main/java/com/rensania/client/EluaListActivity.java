/*
 * Lists two legal documents in fixed rows and, on a tap, opens EulaTxtActivity with the tapped row
 * position as the int extra "eula.id", which that screen maps to a title and text file.
 * EluaAdapter draws the rows from the position alone, none marked as selected.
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

import com.rensania.client.view.TextItemView;

public class EluaListActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private EluaAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elua_list);
		adapter = new EluaAdapter();
		listView = (ListView) findViewById(R.id.datas_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(EluaListActivity.this, EulaTxtActivity.class);
		// Positions 0 and 1 match the two ids the document screen handles.
		intent.putExtra("eula.id", pos);
		startActivity(intent);
	}
	
	private class EluaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Object getItem(int pos) {
			// There is no backing data object; each row's text comes from its position in getView.
			return null;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View cache, ViewGroup parent) {
			TextItemView item;
			if(cache == null){
				item = new TextItemView(EluaListActivity.this);
				// Left alignment is set only when a row is first created; reused rows already
				// carry it.
				item.getName().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				item = (TextItemView) cache;
			}
			String info;
			if(pos == 0){
				info = "法律声明及隐私政策 ";
			} else {
				info = "用车使用条款";
			}
			item.update(info, pos, pos, EluaListActivity.this, false);
			return item;
		}
	}
}
