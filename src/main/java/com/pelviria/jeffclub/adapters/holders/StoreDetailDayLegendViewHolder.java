/*
 * Holds one day legend row of a store detail screen, a text and a divider, bound by ButterKnife
 * from itemView when the holder is constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class StoreDetailDayLegendViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.storeDetailDayLegend)
    public TextView storeDetailDayLegend;

    /**
     * The divider is typed as plain View, so binding it needs no class check.
     */
    @BindView(R.id.storeDetailDayLegendDivider)
    public View storeDetailDayLegendDivider;

    public StoreDetailDayLegendViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
