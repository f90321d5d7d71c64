/*
 * Asks the server to reset the password for an email address the user types. Two input sources,
 * the button and the keyboard's done or go action, each validate the address with checkError and
 * feed one shared PublishSubject; each emission fades in the progress bar, hides the keyboard and
 * switches to the forgottenPassword request. On success the progress bar fades out, and a snackbar
 * with the server's message and a ForgottenPasswordConfirmedEvent are posted on the event bus. On
 * failure forgottenPassword itself shows an error snackbar and completes without a value.
 * View-level subscriptions are made in onViewCreated and cleared in onDestroyView, and the
 * composite is ended in onDestroy.
 */
package com.pelviria.jeffclub.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.ForgottenPasswordConfirmedEvent;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.Tag;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ForgottenPasswordFragment extends Fragment {

    @BindView(R.id.forgottenEmailInputLayout)
    TextInputLayout forgottenEmailInputLayout;
    @BindView(R.id.forgottenEmailEditText)
    EditText forgottenEmailEditText;
    @BindView(R.id.forgottenButton)
    Button forgottenButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Holds the text-change, click, editor-action and request subscriptions of the current view.
     */
    private CompositeSubscription subscriptions;
    private PublishSubject<Boolean> mSubject = PublishSubject.create();


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ForgottenPasswordFragment.
     */
    public static ForgottenPasswordFragment newInstance() {
        return new ForgottenPasswordFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause.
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
        // Without setHasOptionsMenu the framework would not call onCreateOptionsMenu, where the
        // menu is emptied.
        setHasOptionsMenu(true);
        // Made once per instance, so clear in onDestroyView can empty it for a recreated view,
        // while unsubscribe in onDestroy ends it for good.
        subscriptions = new CompositeSubscription();
        Tag.sendPage(R.string.page_forgot_password);
    }

    @Override
    public void onDestroyView() {
        // Ends the view-level subscriptions added in onViewCreated, which makes them anew.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes the items already in the menu, so this screen shows no menu actions.
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts fully transparent; the request pipeline animates alpha to 1 on submit and back to
        // 0 afterwards.
        progressBar.setAlpha(0.f);
        // Text Changes
        subscriptions.add(RxTextView
                .textChanges(forgottenEmailEditText)
                .doOnNext(charSequence -> {
                    // Any edit removes the error set by checkError; setErrorEnabled(false) also
                    // drops the space the layout keeps for the error text.
                    forgottenEmailEditText.setError(null);
                    forgottenEmailInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        // Button click + EditText Action
        PublishSubject<Boolean> forgottenSubject = PublishSubject.create();
        // Both sources subscribe the same subject as their Observer, so a submit from either one
        // reaches the single request pipeline below.
        subscriptions.add(buttonClickObservable().subscribe(forgottenSubject));
        subscriptions.add(emailObservable().subscribe(forgottenSubject));

        // The fade-in runs on the thread that delivers each emission; both sources deliver on the
        // main thread, since buttonClickObservable calls observeOn and RxTextView emits from the
        // view's own events.
        Subscription subjectSubscription =
                forgottenSubject
                .doOnNext(
                        value -> progressBar
                                .animate()
                                .alpha(1.0f)
                                .setDuration(350)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                })
                                .start()
                )
                .switchMap(
                        requested -> {
                            // switchMap drops a request still running when a new submit arrives,
                            // so only the latest response reaches onNext; the keyboard is hidden
                            // through the view's window token first.
                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            return forgottenPassword();
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Message>() {
                    @Override
                    public void onCompleted() {

                    }

                    // forgottenPassword turns request failures into an empty completion inside
                    // switchMap, so a failed request does not end this subscription and later
                    // submits still work.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Message message) {
                        // Success path: the progress bar fades out and is set to GONE when the
                        // animation ends.
                        progressBar
                                .animate()
                                .alpha(0f)
                                .setDuration(350)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                })
                                .start();
                        // The snackbar text is the title inside the server's Message; a
                        // ForgottenPasswordConfirmedEvent follows on the bus for whoever handles
                        // the finished reset.
                        BaseApplication.getEventBus().post(SnackBarEvent
                                .newBuilder()
                                .textString(message.getMessage().getTitle())
                                .backgroundTint(R.color.colorAccent)
                                .build());

                        BaseApplication.getEventBus().post(new ForgottenPasswordConfirmedEvent());
                    }
                });
        // Added to the composite so the clear in onDestroyView also ends this pipeline.
        subscriptions.add(subjectSubscription);
    }

    private Observable<Boolean> buttonClickObservable() {
        // throttleFirst lets the first click through and ignores more clicks for 300 ms, so a
        // double tap 100 ms apart gives one submit; validation runs after the throttle, so an
        // ignored click shows no error.
        return RxView
                .clicks(forgottenButton)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(ignored -> !checkError())
                .map(click -> true)
                .doOnNext(clicked -> Tag.sendTapEvent(R.string.event_reset_password));
    }

    private Observable<Message> forgottenPassword() {
        // The email text is read when this method runs, at each submit inside switchMap, not when
        // the pipeline is built.
        return ServiceBuilder.create(API.class).build(R.string.endpoint)
                .forgottenPassword(
                        forgottenEmailEditText.getText().toString()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(
                        throwable -> {
                            progressBar
                                    .animate()
                                    .alpha(0f)
                                    .setDuration(350)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    })
                                    .start();
                            // only HTTP errors carry a server message body
                            if (throwable instanceof HttpException) {
                                // If the body is null, cannot be read, or parses to JSON without a
                                // message title, the exception is caught and the generic snackbar
                                // below is shown instead.
                                ResponseBody body = ((HttpException) throwable).response().errorBody();
                                try {
                                    Message message = new Gson().fromJson(body.string(), Message.class);
                                    if (message != null) {
                                        BaseApplication.getEventBus().post(SnackBarEvent
                                                .newBuilder()
                                                .backgroundTint(R.color.colorAlert)
                                                .textString(message.getMessage().getTitle())
                                                .build());
                                        // Returning here skips the generic snackbar once the
                                        // server's own message is shown.
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached for non-HTTP errors and for HTTP errors without a usable
                            // body; the text is the throwable's localized message.
                            BaseApplication.getEventBus().post(SnackBarEvent
                                    .newBuilder()
                                    .textString(throwable.getLocalizedMessage())
                                    .backgroundTint(R.color.colorAlert)
                                    .build());
                        }
                )
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns true when the email is invalid and sets the matching error on the input layout: an
     * empty field gives error_email_empty, and text such as "abc" fails Patterns.EMAIL_ADDRESS and
     * gives error_email_format.
     */
    private boolean checkError() {
        boolean hasError = false;
        // email
        if (forgottenEmailEditText.getText().length() == 0) {
            hasError = true;
            forgottenEmailInputLayout.setError(getString(R.string.error_email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(forgottenEmailEditText.getText()).matches()) {
            hasError = true;
            forgottenEmailInputLayout.setError(getString(R.string.error_email_format));
        } else {
            forgottenEmailInputLayout.setError(null);
        }
        return hasError;
    }

    private Observable<Boolean> emailObservable() {
        // Validation runs before the key filter, so every editor action, including ones the next
        // filter then drops, may set an error on the field.
        return RxTextView
                .editorActionEvents(forgottenEmailEditText)
                .filter(ignored -> !checkError())
                .filter(event -> {
                    // An event carrying a KeyEvent other than ENTER is dropped; otherwise it
                    // passes when the event is null or its action id is DONE or GO. For example,
                    // Enter with action DONE passes, while a NEXT action with no KeyEvent is
                    // dropped.
                    return
                        event != null
                        &&
                        event.keyEvent() != null
                        &&
                        event.keyEvent().getKeyCode() != KeyEvent.KEYCODE_ENTER
                        ?
                        false
                        :
                        event == null
                        ||
                        event.actionId() == EditorInfo.IME_ACTION_DONE
                        ||
                        event.actionId() == EditorInfo.IME_ACTION_GO;
                })
                .doOnNext(
                        unused -> Timber.i("SUBMIT")
                )
                .map(
                        submitted -> true
                );
    }
}
