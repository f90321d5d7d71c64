/*
 * Holds the two DocumentView text areas of a deal detail body row, which ButterKnife binds from
 * itemView when the holder is constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluejamesbond.text.DocumentView;
import com.pelviria.jeffclub.R;

public class DealDetailBodyViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.dealDetailContent1)
    public DocumentView dealDetailContent1;

    @BindView(R.id.dealDetailContent2)
    public DocumentView dealDetailContent2;

    public DealDetailBodyViewHolder(View itemView) {
        super(itemView);

        // Sets dealDetailContent1 and dealDetailContent2. If the layout lacks either id, this call
        // throws.
        ButterKnife.bind(this, itemView);
    }
}
