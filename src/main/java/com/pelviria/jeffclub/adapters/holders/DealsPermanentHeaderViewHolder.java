/*
 * Holds the image and list container of the permanent deals header row, bound by ButterKnife from
 * itemView in the constructor.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class DealsPermanentHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Bound to the dealsPermanentImageView id. The field name differs from the id, which matters
     * when searching the layouts.
     */
    @BindView(R.id.dealsPermanentImageView)
    public ImageView imageDealPermanent;

    @BindView(R.id.dealsPermanentListItem)
    public LinearLayout dealsPermanentListItem;

    public DealsPermanentHeaderViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
