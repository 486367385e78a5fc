/*
 * Coupon list row that inflates view_coupon_item and fills its title, discount and expiry text
 * from a Coupon. update first builds the discount line from coupon_discount. It then appends a
 * condition line built from a minimum spend, a usage window and a car style title looked up
 * through DeviceCommon. Last, it shows the days left until expiry. Position, code and coupon are
 * kept so the caller can read them back.
 */
package com.rensania.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensania.client.R;
import com.rensania.client.data.DeviceCommon;
import com.rensania.common.data.Coupon;

public class CouponItemView extends FrameLayout {
    private Coupon coupon;

    private TextView name;
    private TextView price;
    private TextView amount;

    private int position;
    private int code;

    public CouponItemView(Context context) {
        super(context);

        View view = View.inflate(context, R.layout.view_coupon_item, null);
        name = (TextView) view.findViewById(R.id.couponName);
        amount = (TextView) view.findViewById(R.id.couponAmout);
        price = (TextView) view.findViewById(R.id.couponPrice);

        addView(view);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * c must not be null. Every text view is rewritten on each call, so a reused row shows nothing
     * from its previous coupon.
     */
    public void update(Coupon c, int position, Context ctx) {
        this.position = position;
        coupon = c;
        name.setText(c.getCoupon_title());

        float discount = c.getCoupon_discount();

        int mc = (int)discount;
        String dis = "";
        // Values below 1 count as a rate and are scaled by ten for price_rate. For example, 0.5
        // gives 5, shown without a decimal, and 0.75 gives 7.5, shown as a float string.
        if (discount < 1) {
            discount = discount * 10;
            mc = (int)discount;
            if (mc == discount) {
                dis = ctx.getString(R.string.price_rate, String.valueOf(mc));
            } else {
                dis = ctx.getString(R.string.price_rate, String.valueOf(discount));
            }
        } else {
            // Values of 1 or more are truncated to an int for price_rate2, so 20.9 shows as 20.
            mc = (int)discount;
            dis = ctx.getString(R.string.price_rate2, String.valueOf(mc)
            );
        }

        boolean timeLimit = false;
        String timeStr = null;
        if (!TextUtils.isEmpty(c.coupon_user_start_time) && !TextUtils.isEmpty(c.coupon_user_end_time))
        {
            timeLimit = true;
        }

        if (c.couponMaxMoneyInt > 0) {
            timeStr = "消费满" + c.couponMaxMoneyInt + "元";
        }


        // A spend limit alone gives only the spend text, and a window alone gives start至end. When
        // both are present they are joined with 且.
        if (timeLimit) {
            if (timeStr == null) {
                timeStr = c.coupon_user_start_time + "至" + c.coupon_user_end_time;
            } else {
                timeStr = timeStr + "且" + c.coupon_user_start_time + "至"
                        + c.coupon_user_end_time;
            }
        }

        int id = c.getCar_style_id();
        // A car style id above 0 that has a known title adds a restriction. With no other
        // condition it stands alone as title专用. Otherwise it wraps the earlier text as
        // 限…才可使用(title专用).
        if(id>0)
        {
            String carstyleName = DeviceCommon.getInstance().getCarStyleTitleById(id);
            if(!TextUtils.isEmpty(carstyleName))
            {
                if(timeStr==null)
                {
                    timeStr = carstyleName+"专用";
                }else
                {
                    timeStr = "限"+timeStr + "才可使用("+carstyleName+"专用)";
                }
            }
        }
        if (timeStr != null) {
            dis = dis + "\n" + timeStr;
        }

        price.setText(dis);

        // A coupon_exp_day of 0 or less clears the text, so a reused row shows no stale expiry.
        if(c.coupon_exp_day > 0) {
            amount.setText("还有" + c.coupon_exp_day + "天过期");
        } else {
            amount.setText("");
        }
    }
}
