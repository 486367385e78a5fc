/*
 * Translucent full-screen dialog showing a message with a cancel button, built from the weixin pay
 * dialog layout. Its content box is sized from the real display metrics, and show(String) sets the
 * text before showing.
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

public class WeixinAlert extends Dialog implements View.OnClickListener {
	private Button cancelButton;
	private TextView msg;
	private int tag;
	
	public int getTag(){
		return tag;
	}
	
	public void setTag(int t){
		tag = t;
	}

	
	private DialogInterface.OnClickListener listener;

	public DialogInterface.OnClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	public WeixinAlert(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Outside touches do not dismiss it; show(String) makes it cancelable so the back key can
		// close it, and the cancel button calls cancel().
		this.setCanceledOnTouchOutside(false);

		View view = View.inflate(context, R.layout.dialog_weixin_pay,
				null);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		msg = (TextView) view.findViewById(R.id.msg);

		setContentView(view);

		DisplayMetrics display = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(display);

		// 设置大小和位置
		View contentView = view.findViewById(R.id.d_content_view);
		// The content box is 80% of the screen width and 26.7% of its height, truncated to int: a
		// 1080x1920 display gives 864 by 512 pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (display.widthPixels * 0.8),
				(int) (display.heightPixels * 0.267));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setLayoutParams(lp);
		
		
	}

	public void show(String msgTxt) {
		msg.setText(msgTxt);
		this.setCancelable(true);
		// An exception from showing is caught and printed, so a failed show leaves the dialog
		// hidden instead of reaching the caller.
		try {
			this.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {				//取消
			cancel();
		}
	}
}
