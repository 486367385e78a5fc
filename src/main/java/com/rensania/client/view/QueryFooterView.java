/*
 * Footer view that inflates the query footer layout and adds it filling and centred in this
 * RelativeLayout; it holds no state and handles no input.
 */
package com.rensania.client.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensania.client.R;

public class QueryFooterView extends RelativeLayout {
	public QueryFooterView(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.view_query_footer, null);

		RelativeLayout.LayoutParams lp = 
 			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(view, lp);
	}
}
