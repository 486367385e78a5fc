/*
 * List row view that inflates view_addr_item, keeps its name TextView and shows the address text
 * of a PoiSearchActivity.AddressWrapper. update stores the wrapper and the row position so later
 * code can read them back through the getters. The setters replace those fields without changing
 * the text shown.
 */
package com.rensania.client.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensania.client.PoiSearchActivity;
import com.rensania.client.R;

public class AddressItemView extends FrameLayout {
    private PoiSearchActivity.AddressWrapper wrapper;
    private TextView name;

    private int position;

    public AddressItemView(Context context) {
        super(context);

        View view = View.inflate(context, R.layout.view_addr_item, null);
        name = (TextView) view.findViewById(R.id.name);

        addView(view);
    }

    /**
     * Rebinds the row: it overwrites the wrapper, the position and the shown text. addr must not
     * be null, because addr.address is read.
     */
    public void update(PoiSearchActivity.AddressWrapper addr, int position, Context ctx) {
        wrapper = addr;
        this.position = position;
        name.setText(addr.address);
    }

    public PoiSearchActivity.AddressWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(PoiSearchActivity.AddressWrapper wrapper) {
        this.wrapper = wrapper;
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
