/*
 * Shows an error screen with a retry button and an optional message. newInstance packs an Event
 * and an optional message into the arguments. onCreate reads them back and sends a page tag with
 * the event's deal list title, and onViewCreated shows the message and wires the button. Retry
 * does not act inside the fragment: it sets a result on the host activity and finishes it, so the
 * caller decides what to do.
 */
package com.pelviria.jeffclub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.Tag;

import rx.subscriptions.CompositeSubscription;

public class QRErrorFragment extends Fragment {

    /**
     * Action of the result intent set on retry, returned with RESULT_FIRST_USER.
     */
    public static final String ACTION_RETRY = "ACTION_RETRY";

    private static final String ARG_EVENT = "ARG_EVENT";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    @BindView(R.id.qrErrorRetryButton)
    Button qrErrorRetryButton;

    @BindView(R.id.qrErrorContent)
    TextView qrErrorContent;

    private CompositeSubscription subscriptions;
    private Event event;
    private String message;


    public static QRErrorFragment newInstance(Event event, String message) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT, event );
        // A null or empty message is not stored, so qrErrorContent keeps its layout text.
        if (message != null && message.length() > 0) {
            args.putString(ARG_MESSAGE, message );
        }
        QRErrorFragment fragment = new QRErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events reach this fragment only
        // while it is resumed.
        BaseApplication.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        BaseApplication.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_EVENT)) {
                event = getArguments().getParcelable(ARG_EVENT);
            }

            if (getArguments().containsKey(ARG_MESSAGE)) {
                message = getArguments().getString(ARG_MESSAGE);
            }
        }

        // TAG MANAGER
        if (event != null) {
            // Sent on each onCreate, and only when an event was passed; a recreated fragment sends
            // it again.
            Tag.sendPage(R.string.page_scan_ko, event.getDeal().getListTitle());
        }
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_qr_error, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // RETRY
        RxView.clicks(qrErrorRetryButton)
                .doOnNext(aVoid -> {
                    Intent retIntent = new Intent();
                    retIntent.setAction(ACTION_RETRY);
                    // finish() hands this result back to the activity that started the host one.
                    getActivity().setResult(Activity.RESULT_FIRST_USER, retIntent);
                    getActivity().finish();
                })
                .subscribe();

        // MESSAGE
        if (message != null) {
            qrErrorContent.setText(message);
        }
    }
}
