/*
 * Holds one FAQ row made of a title, an arrow icon and an answer body that can be collapsed. The
 * holder starts collapsed, and switchSize toggles between collapsed and expanded, updating the
 * arrow image and the body visibility together.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class FaqViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.icon)
    public ImageView icon;

    @BindView(R.id.body)
    public TextView body;

    public FaqViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        // Called only from the constructor, so the collapsed state applies to newly created
        // holders: the body is GONE and the arrow points down.
        minimize();
    }

    private void expand() {
        icon.setImageResource(R.drawable.ic_arrow_top);
        body.setVisibility(View.VISIBLE);
    }

    private void minimize() {
        icon.setImageResource(R.drawable.ic_arrow_bottom);
        body.setVisibility(View.GONE);
    }

    /**
     * The decision depends only on body visibility. A VISIBLE body collapses; a GONE or INVISIBLE
     * body expands, so the icon always ends up matching the new body state.
     */
    public void switchSize() {
        if (body.getVisibility() == View.VISIBLE) {
            minimize();
        } else {
            expand();
        }
    }
}
