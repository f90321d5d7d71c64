package com.pelviria.jeffclub.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.holders.FaqViewHolder;
import com.pelviria.jeffclub.models.FAQ;

import java.util.ArrayList;

/**
 * One row per FAQ entry: the question as title and the answer as body. A tap on a row expands or
 * collapses its answer.
 */
public class FaqRecyclerAdapter extends RecyclerView.Adapter<FaqViewHolder> {
    @NonNull
    private ArrayList<FAQ> faqs;

    /**
     * @param faqs The FAQ list to display. The caller refills this same instance in place.
     */
    public FaqRecyclerAdapter(@NonNull ArrayList<FAQ> faqs) {
        this.faqs = faqs;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_faq, parent, false);
        FaqViewHolder holder = new FaqViewHolder(v);
        v.setOnClickListener(view -> holder.switchSize());
        return holder;
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        holder.title.setText(faqs.get(position).getTitle());
        holder.body.setText(faqs.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }
}
