/*
 * Shows legal terms as a plain list of HTML paragraphs, with titles and section titles always
 * hidden and a divider above every row except the first.
 */
package com.pelviria.jeffclub.adapters;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.holders.LegalTermViewHolder;
import com.pelviria.jeffclub.models.Term;

import java.util.ArrayList;

public class ToSRecyclerAdapter extends RecyclerView.Adapter<LegalTermViewHolder> {
    @NonNull
    private ArrayList<Term> terms;

    /**
     * Constuctor of the ToSRecyclerAdapter
     *
     * @param terms The terms & conditions list to display
     */
    public ToSRecyclerAdapter(@NonNull ArrayList<Term> terms) {
        // Held by reference; the adapter reads it on each count and bind.
        this.terms = terms;
    }

    @Override
    public LegalTermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_legalterm, parent, false);
        return new LegalTermViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LegalTermViewHolder holder, int position) {
        // Set the paragraph
        holder.body.setText(fromHtml(terms.get(position).getParagraph()));

        // Always hide the title
        holder.title.setVisibility(View.GONE);

        // Always hide the section title
        holder.sectionTitle.setVisibility(View.GONE);
        // All three header views are set on every bind, so a reused holder never shows a heading.
        holder.sectionDivider.setVisibility(View.GONE);

        // The first item divider must can't be seen
        if (position == 0) holder.divider.setVisibility(View.GONE);
        else holder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return terms.size();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // On API 24 and above, FROM_HTML_MODE_LEGACY gives the same parsing as the deprecated
        // single-argument call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
