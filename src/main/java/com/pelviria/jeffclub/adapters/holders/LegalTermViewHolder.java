/*
 * Holds one row of a legal terms list: a title with its divider, a section title with its divider,
 * and a body text. ButterKnife binds all of them from itemView when the holder is constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class LegalTermViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.divider)
    public View divider;

    @BindView(R.id.sectionTitle)
    public TextView sectionTitle;

    @BindView(R.id.sectionDivider)
    public View sectionDivider;

    @BindView(R.id.body)
    public TextView body;

    public LegalTermViewHolder(View itemView) {
        super(itemView);

        // Assigns all five fields, including the two divider Views, which are bound as plain View
        // with no cast to a subclass.
        ButterKnife.bind(this, itemView);
    }
}
