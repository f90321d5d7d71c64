/*
 * Holds the three TextViews of one day row in a RecyclerView, a label plus morning and afternoon
 * fields, so an adapter can refill them each time the row is reused.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class StoreDetailDayViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.storeDetailDayLabel)
    public TextView storeDetailDayLabel;
    @BindView(R.id.storeDetailDayMorning)
    public TextView storeDetailDayMorning;
    @BindView(R.id.storeDetailDayAfternoon)
    public TextView storeDetailDayAfternoon;

    public StoreDetailDayViewHolder(View view) {
        super(view);

        // Fills the annotated fields from the row view; it must run before any field is read.
        ButterKnife.bind(this, view);
    }
}
