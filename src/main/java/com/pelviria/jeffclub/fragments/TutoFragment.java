/*
 * Shows one tutorial page. newInstance stores the page in the arguments, onCreate reads it back,
 * onCreateView inflates and binds the three views, and onViewCreated fills them from the page.
 * Keeping the page in the arguments lets the system rebuild the fragment with the same page.
 */
package com.pelviria.jeffclub.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.TutorialPage;
import com.pelviria.jeffclub.utils.PicassoUtils;

/**
 * One tutorial page: its image, title and text, passed in through the arguments.
 */
public class TutoFragment extends Fragment {

    private static final String ARG_PAGE = "ARG_PAGE";

    @BindView(R.id.tutoImageView)
    ImageView tutoImageView;
    @BindView(R.id.tutoTitle)
    TextView tutoTitle;
    @BindView(R.id.tutoContent)
    TextView tutoContent;

    private TutorialPage page;

    /**
     * The only place in this class that sets ARG_PAGE; onViewCreated expects page to be set.
     */
    public static TutoFragment newInstance(@NonNull TutorialPage page) {
        TutoFragment fragment = new TutoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PAGE, page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or without the key, page keeps its previous value, which is null on a
        // new fragment.
        if (getArguments() != null && getArguments().containsKey(ARG_PAGE)) {
            page = getArguments().getParcelable(ARG_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_tuto, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound views are already set.
        tutoTitle.setText(page.getTitle());
        tutoContent.setText(page.getContent());
        // A page without an image hides the view.
        if (page.getImage() != null) {
            // Only a null image hides the view; any other value is handed to the loader.
            PicassoUtils.with(getContext()).load(page.getImage()).into(tutoImageView);
        } else {
            tutoImageView.setVisibility(View.GONE);
        }
    }
}
