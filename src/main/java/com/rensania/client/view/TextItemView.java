/*
 * Single text row that inflates the text item layout and centres it; update sets the text and
 * stores an int value and a position for the caller to read back.
 */
package com.rensania.client.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensania.client.R;

public class TextItemView extends RelativeLayout{
	private TextView name;
	private int value;
	private int position;

	public TextItemView(Context context) {
		super(context);

		View view = View.inflate(context, R.layout.view_txt_item, null);

		name = (TextView) view.findViewById(R.id.name);
 		RelativeLayout.LayoutParams lp = 
 			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(view, lp);
	}
	
	
	/**
	 * believable true paints the text orange and false the normal text colour; the colour is set
	 * on every call, so a row updated with false loses an earlier orange.
	 */
	public void update(String txt, int value, int position, Context ctx, boolean believable) {
		this.value = value;
		this.position = position;
		if (believable)
			name.setTextColor(ctx.getResources().getColor(R.color.text_color_orange));
		else
			name.setTextColor(ctx.getResources().getColor(R.color.text_color));
		name.setText(txt);
	}

	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}

	public TextView getName() {
		return name;
	}
	public void setName(TextView name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
