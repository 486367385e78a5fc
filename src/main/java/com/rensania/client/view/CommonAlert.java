/*
 * Full-screen translucent dialog with a message and two buttons, whose content box is centered and
 * sized from the screen. Callers set a DialogInterface.OnClickListener, then call show(message,
 * okText, cancelText). The ok button dismisses the dialog and reports BUTTON_POSITIVE to that
 * listener, while the cancel button only cancels the dialog. The integer tag is stored so the
 * caller can tell alerts apart.
 */
package com.rensania.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensania.client.R;

public class CommonAlert extends Dialog implements android.view.View.OnClickListener{

	private Button okButton;
	private Button cancelButton;

	private TextView msg;
	
	private int tag;
	
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public DialogInterface.OnClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	private DialogInterface.OnClickListener listener;
	
	public CommonAlert(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.dialog_common, null);
		okButton = (Button) view.findViewById(R.id.ok_button);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		msg=(TextView) view.findViewById(R.id.msg);
		
		setContentView(view);
		
		final DisplayMetrics display = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Real metrics include system decorations. On a 1080x1920 screen the box becomes 864 by
		// 512 pixels, because 1920*0.267 is 512.64, which is truncated.
		wm.getDefaultDisplay().getRealMetrics(display);

		View cv = (View) view.findViewById(R.id.d_content_view);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (display.widthPixels * 0.8),(int)(display.heightPixels * 0.267));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		cv.setLayoutParams(lp);
	}

	public void show(String msgTxt,String ok,String cancelBtnName) {
		okButton.setText(ok);
		cancelButton.setText(cancelBtnName);
		msg.setText(msgTxt);
		// The back key may close the dialog, but touches outside it cannot, as the constructor
		// set.
		this.setCancelable(true);
		
		// Any exception from show() is printed instead of being passed to the caller.
		try
		{
			show();
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v==okButton) {
			// With no listener set, the ok button does nothing and the dialog stays open.
			if (listener!=null) {
				// The dialog is dismissed before the callback, so it is already closed when the
				// listener runs.
				this.dismiss();
				listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
		}else if (v==cancelButton) {
			this.cancel();
		}
	}

}
