/*
 * Holds the address block of a store detail screen: three address text lines plus map, route and
 * call buttons. ButterKnife binds all of them from itemView in the constructor, so an adapter can
 * fill in the text and attach click handlers.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class StoreDetailAddressViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.storeDetailAddressLine1)
    public TextView storeDetailAddressLine1;

    @BindView(R.id.storeDetailAddressLine2)
    public TextView storeDetailAddressLine2;

    @BindView(R.id.storeDetailAddressLine3)
    public TextView storeDetailAddressLine3;

    /**
     * The three buttons are exposed as public fields, so click handling is set up wherever the
     * holder is bound, not in this class.
     */
    @BindView(R.id.storeDetailAddressMapButton)
    public Button storeDetailAddressMapButton;

    @BindView(R.id.storeDetailAddressRouteButton)
    public Button storeDetailAddressRouteButton;

    @BindView(R.id.storeDetailAddressCallButton)
    public Button storeDetailAddressCallButton;

    public StoreDetailAddressViewHolder(View itemView) {
        super(itemView);

        // Sets all six fields, and throws if any of the six ids is missing from the address
        // layout.
        ButterKnife.bind(this, itemView);
    }
}
