/*
 * Holds the views of one answer row in a deal detail list: an image, a title, a content text and a
 * radio button, which ButterKnife fills in from itemView when the holder is built.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class DealDetailAnswerViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.dealDetailAnswerImageView)
    public ImageView dealDetailAnswerImageView;

    @BindView(R.id.dealDetailAnswerTitle)
    public TextView dealDetailAnswerTitle;

    @BindView(R.id.dealDetailAnswerContent)
    public TextView dealDetailAnswerContent;

    @BindView(R.id.dealDetailAnswerRadioButton)
    public RadioButton dealDetailAnswerRadioButton;

    public DealDetailAnswerViewHolder(View itemView) {
        super(itemView);

        // Assigns the four public fields from itemView. They stay null until this returns, so an
        // adapter may read them only after construction.
        ButterKnife.bind(this, itemView);
    }
}
