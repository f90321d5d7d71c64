/*
 * Shows the entry screen with sign-in, sign-up and visit buttons and routes each tap. Sign-in and
 * sign-up pass a new fragment and shared transition views to the host activity, which must
 * implement SelectableFragment. The visit button requests a client-credential token through
 * visitApp, stores it and opens MainActivity. All streams share one CompositeSubscription created
 * in onCreate, so onCreate must run before onViewCreated adds to it. The fragment is on the app
 * event bus only while resumed, and it posts SnackBarEvent messages there when a request fails.
 */
package com.pelviria.jeffclub.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.activities.SelectableFragment;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CredentialFragment extends Fragment {

  /**
   * Filled by ButterKnife.bind in onCreateView, so these are only usable from then until the view
   * is destroyed.
   */
  @BindView(R.id.logo) ImageView logo;
  @BindView(R.id.progressBar) ProgressBar progressBar;
  @BindView(R.id.credentialSignInButton) Button credentialSignInButton;
  @BindView(R.id.credentialSignUpButton) Button credentialSignUpButton;
  @BindView(R.id.credentialVisitButton) Button credentialVisitButton;

  private CompositeSubscription subscriptions;

  public static CredentialFragment newInstance() {
    return new CredentialFragment();
  }

  /**
   * Registers before super and unregisters in onPause, so bus events reach this fragment only
   * while it is in the foreground.
   */
  @Override public void onResume() {
    BaseApplication.getEventBus().register(this);
    super.onResume();
  }

  @Override public void onPause() {
    BaseApplication.getEventBus().unregister(this);
    super.onPause();
  }

  /**
   * The subscriptions are made in onViewCreated and released with the view, then for good in
   * onDestroy.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    subscriptions = new CompositeSubscription();
    // The page tag is sent once per fragment creation, not again when only the view is recreated.
    Tag.sendPage(R.string.page_pre_login);
  }

  @Override public void onDestroyView() {
    // clear unsubscribes the current streams but leaves the composite open, so a recreated view
    // can add new ones. unsubscribe in onDestroy closes it, and later additions would be
    // unsubscribed at once.
    subscriptions.clear();
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    subscriptions.unsubscribe();
    super.onDestroy();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootview = inflater.inflate(R.layout.fragment_credential, container, false);
    // Must happen before onViewCreated, which reads the bound buttons and bar.
    ButterKnife.bind(this, rootview);
    return rootview;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Removes any items the menu already holds, so this screen shows none.
    if (menu != null) menu.clear();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts the bar fully transparent; only the visit flow fades it in and out.
    progressBar.setAlpha(0f);

    // throttleFirst passes the first tap and drops the rest for 300 ms. For example, taps at 0,
    // 100 and 350 ms emit at 0 and 350. The cast throws at runtime if the host activity does not
    // implement SelectableFragment.
    subscriptions.add(RxView.clicks(credentialSignInButton).throttleFirst(300, TimeUnit.MILLISECONDS).
        doOnNext(click -> {
          ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
          // Each transition name is set on its view and paired with the same string, so
          // selectFragment receives the logo as "logo" and the button as "button".
          ViewCompat.setTransitionName(logo, "logo");
          ViewCompat.setTransitionName(credentialSignInButton, "button");
          sharedElements.add(Pair.create(logo, "logo"));
          sharedElements.add(Pair.create(credentialSignInButton, "button"));
          ((SelectableFragment) getActivity()).selectFragment(SigninFragment.newInstance(),
              "signin", sharedElements);
        })
        .subscribe());

    subscriptions.add(RxView.clicks(credentialSignUpButton).throttleFirst(300, TimeUnit.MILLISECONDS)
        .doOnNext(click -> {
          // Sign-up shares only the button, not the logo.
          ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
          ViewCompat.setTransitionName(credentialSignInButton, "button");
          sharedElements.add(Pair.create(credentialSignInButton, "button"));
          ((SelectableFragment) getActivity()).selectFragment(SignUpFragment.newInstance(),
              "signup", sharedElements);
        })
        .subscribe());

    // doOnEach runs for every notification, not only clicks, and fades the bar in each time. Each
    // tap then requests a visit token, which is stored before the main screen opens.
    subscriptions.add(RxView.clicks(credentialVisitButton).throttleFirst(300, TimeUnit.MILLISECONDS)
        .doOnEach(click -> progressBar.animate()
            .alpha(1f)
            .setDuration(350)
            .setInterpolator(new AccelerateDecelerateInterpolator())
            .setListener(new AnimatorListenerAdapter() {
              @Override public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.VISIBLE);
              }
            })
            .start())
        .switchMap(click -> visitApp())
        .doOnError(throwable -> {
          BaseApplication.getEventBus().post(new SnackBarEvent(throwable.getLocalizedMessage()));

          progressBar.animate()
              .alpha(0f)
              .setDuration(350)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                  progressBar.setVisibility(View.GONE);
                }
              })
              .start();
        })
        .doOnNext(authToken -> {
          // Runs only when visitApp emits a token. Request failures are turned into an empty
          // stream inside visitApp, so a failed request emits nothing here and the user stays on
          // this screen.
          progressBar.animate()
              .alpha(0f)
              .setDuration(350)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                  progressBar.setVisibility(View.GONE);
                }
              })
              .start();
          // Both tokens are saved before MainActivity starts. finish then closes this activity, so
          // going back does not return to this screen.
          SharedUtils.getInstance(getContext()).saveOauthToken(authToken.getAccessToken());
          SharedUtils.getInstance(getContext()).saveRefreshToken(authToken.getRefreshToken());
          Intent intent = new Intent(getContext(), MainActivity.class);
          startActivity(intent);
          getActivity().finish();
        })
        .subscribe());

    // Requests a visit token once when the view is created, without any tap. This subscriber has
    // no onNext, so a token it yields is not saved here, and errors are printed and replaced by an
    // empty stream.
    subscriptions.add(visitApp().doOnError(Throwable::printStackTrace).onErrorResumeNext(Observable.empty()).subscribe());
  }

  /**
   * Needs the fragment attached, since getString reads the key and secret from resources. On
   * failure it fades the bar out, posts the error text as a snackbar, and completes empty instead
   * of erroring. subscribeOn runs the call on the io scheduler, and observeOn delivers results on
   * the main thread, where the caller's doOnNext touches views.
   */
  protected Observable<AuthToken> visitApp() {
    final String apiKey = getString(R.string.ws_api_key);
    final String apiSecret = getString(R.string.ws_api_secret);

    return ServiceBuilder.create(API.class).build(R.string.endpoint)
        .loginVisit(apiKey, apiSecret, GrantType.ClientCredential.getValue(), "android", null)
        .doOnError(throwable -> {
          progressBar.animate()
              .alpha(0f)
              .setDuration(350)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                  progressBar.setVisibility(View.GONE);
                }
              })
              .start();

          BaseApplication.getEventBus().post(new SnackBarEvent(throwable.getLocalizedMessage()));
        })
        .onErrorResumeNext(Observable.empty())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
