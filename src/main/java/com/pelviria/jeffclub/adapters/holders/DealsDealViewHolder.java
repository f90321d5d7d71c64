/*
 * Holds the views of one deal row in a deals list: a title, a subtitle and a divider layout, which
 * ButterKnife binds when the holder is created.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class DealsDealViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.dealsDealTitleTextView)
    public TextView dealsDealTitleTextView;

    /**
     * The field name lacks the TextView suffix, but it is bound to the dealsDealSubtitleTextView
     * id.
     */
    @BindView(R.id.dealsDealSubtitleTextView)
    public TextView dealsDealSubtitle;

    @BindView(R.id.dealsDealDividerLayout)
    public LinearLayout dealsDealDividerLayout;

    public DealsDealViewHolder(View itemView) {
        super(itemView);

        // Sets all three fields from itemView. Any id absent from the row layout makes
        // construction throw.
        ButterKnife.bind(this, itemView);
    }
}
