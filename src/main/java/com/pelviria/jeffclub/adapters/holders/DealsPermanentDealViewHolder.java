/*
 * Holds one row of the permanent deals list: a title text, an outer frame, an arrow image and a
 * clickable area. ButterKnife binds all of them from itemView when the holder is constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class DealsPermanentDealViewHolder extends RecyclerView.ViewHolder {

    /**
     * Despite its name, this field takes the dealsDealTitleTextView id, the same id that
     * DealsDealViewHolder uses for its title.
     */
    @BindView(R.id.dealsDealTitleTextView)
    public TextView dealDetailTitle;

    @BindView(R.id.dealsDealLayout)
    public FrameLayout dealsDealLayout;

    @BindView(R.id.dealsDealArrowImageView)
    public ImageView arrow;

    /**
     * A RelativeLayout found under the dealsDealClickable id. The field type must match the view's
     * class in the layout, or binding throws.
     */
    @BindView(R.id.dealsDealClickable)
    public RelativeLayout dealsDealClick;

    public DealsPermanentDealViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
