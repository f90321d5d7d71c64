/*
 * Holds the single title TextView of a store detail list row, found by its id through ButterKnife
 * when the holder is constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class StoreDetailTitleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.storeDetailTitle)
    public TextView storeDetailTitle;

    public StoreDetailTitleViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
