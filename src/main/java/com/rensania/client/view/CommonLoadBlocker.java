/*
 * Translucent full-screen dialog that shows the dialog_blocker layout. Neither the back key nor an
 * outside touch can close it, so it blocks input until code dismisses it.
 */
package com.rensania.client.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.rensania.client.R;

public class CommonLoadBlocker extends Dialog {

	public CommonLoadBlocker(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.dialog_blocker, null);

		setContentView(view);
		
		final DisplayMetrics display = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(display);
		
		this.setCancelable(false);
	}
}
