/*
 * Wires the account button in the top bar to open the account screen and shows a red notice dot
 * when Account reports a newly received coupon; the button starts hidden.
 */
package com.rensania.client.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rensania.client.MainActivity;
import com.rensania.client.R;
import com.rensania.client.data.Account;

public class MainTopBar implements View.OnClickListener{
	private MainActivity activity = null;
	
	private Button accountBtn = null;
	private ImageView redNotice = null;
	
	public MainTopBar(MainActivity activity){
		this.activity = activity;
		
		accountBtn = (Button)activity.findViewById(R.id.btn_account);
		accountBtn.setOnClickListener(this);
		
		redNotice = (ImageView)activity.findViewById(R.id.notice_red);
		
		hideAccountIcon();
		
	}
	
	public void destory(){
		activity = null;
		accountBtn = null;
	}
	
	public void hideAccountIcon(){
		accountBtn.setVisibility(View.GONE);
		redNotice.setVisibility(View.GONE);
	}
	
	/**
	 * Only turns the dot on; refreshNotice is the method that also turns it off when no new coupon
	 * is flagged.
	 */
	public void showAccountIcon(){
		accountBtn.setVisibility(View.VISIBLE);
		if (Account.getInstance().isNewCouponRecieved())
			redNotice.setVisibility(View.VISIBLE);
	}
	
	public void refreshNotice(){
		if (Account.getInstance().isNewCouponRecieved())
			redNotice.setVisibility(View.VISIBLE);
		else
			redNotice.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View target) {
		// Only the account button registers this listener, so other ids fall through.
		if (target.getId() == R.id.btn_account){
			
			activity.openAccount();
			
		}
	}
}
