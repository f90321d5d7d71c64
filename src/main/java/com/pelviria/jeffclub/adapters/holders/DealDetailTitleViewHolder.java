/*
 * Holds the title and subtitle TextViews of a deal detail header row, bound from itemView by
 * ButterKnife in the constructor.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class DealDetailTitleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.dealDetailTitle)
    public TextView dealDetailTitle;

    @BindView(R.id.dealDetailSubTitle)
    public TextView dealDetailSubTitle;

    public DealDetailTitleViewHolder(View itemView) {
        super(itemView);

        // Fills both TextView fields and throws if either id is missing from itemView.
        ButterKnife.bind(this, itemView);
    }
}
