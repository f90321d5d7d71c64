/*
 * Shows legal terms as a list where each row renders its paragraph from HTML and may carry a
 * heading. Row 0 always shows the terms-of-service section title above the item's own title. A row
 * whose title contains "RGPD" becomes a privacy-policy section header with its own title hidden.
 * Other rows show their title if non-null, or no title at all. Every branch sets the visibility of
 * the title, the section title and both dividers, because holders are reused.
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

public class TermRecyclerAdapter extends RecyclerView.Adapter<LegalTermViewHolder> {
    @NonNull
    private ArrayList<Term> terms;

    /**
     * Constuctor of the TermRecyclerAdapter
     *
     * @param terms The terms & conditions list to display
     */
    public TermRecyclerAdapter(@NonNull ArrayList<Term> terms) {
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
        // Get the title
        String title = terms.get(position).getTitle();

        // The first item is the title (let's force the text)
        if (position == 0) {
            // The first row uses neither divider, unlike the rows that go through
            // showSectionTitle.
            holder.sectionTitle.setText(R.string.terms_of_service);
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.sectionDivider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        } else if (title != null) {
            // Check if it's the privacy section
            if (title.contains("RGPD")) {
                // Show a section title 'Privacy Policy'
                holder.sectionTitle.setText(R.string.privacy_policy);
                // A section header row shows sectionDivider instead of the regular divider.
                showSectionTitle(holder, true);
                holder.title.setVisibility(View.GONE);
            } else {
                // Show a classic term item
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(title);

                // Hide the section title
                showSectionTitle(holder, false);
            }
        } else {
            // Hide the title
            holder.title.setVisibility(View.GONE);

            // Hide the section title
            showSectionTitle(holder, false);
        }

        // Set the paragraph
        holder.body.setText(fromHtml(terms.get(position).getParagraph()));
    }

    /**
     * Swaps which divider is visible: header rows get sectionDivider, ordinary rows get divider,
     * and the two are never shown together.
     */
    private void showSectionTitle(LegalTermViewHolder holder, boolean active) {
        holder.sectionTitle.setVisibility(active ? View.VISIBLE : View.GONE);
        holder.sectionDivider.setVisibility(active ? View.VISIBLE : View.GONE);
        holder.divider.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // On API 24 and above, FROM_HTML_MODE_LEGACY gives the same parsing as the deprecated
        // single-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
