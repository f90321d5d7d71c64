/*
 * Shows an event's external survey in a WebView and closes with RESULT_SURVEY_OK once the page
 * navigates to the CALLBACK_OK URL. onCreate reads the Event from the EXTRA_EVENT intent extra. It
 * then loads the survey's external URL, with the callback added as a query parameter and a Bearer
 * Authorization header built from the token in SharedUtils. When the callback URL is caught,
 * handleSurveyBurn records the survey through SharedUtils and finishes. Toolbar navigation clicks
 * go to back through a subscription held in subscriptions, which onDestroy releases, and the
 * screen is on the app event bus only between onResume and onPause.
 */
package com.pelviria.jeffclub.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ExternalVoteActivity extends AppCompatActivity {

  /**
   * Matched by exact string equality against the requested URL, so a different case, a trailing
   * slash or an added query would not match.
   */
  public static final String CALLBACK_OK = "jdb://vote_finish";

  @NonNull @BindView(R.id.progressBar) ProgressBar progressBar;
  @NonNull @BindView(R.id.webview) WebView webview;
  @NonNull @BindView(R.id.toolbar) Toolbar toolbar;

  private Event event;

  @SuppressWarnings("unused")
  public static final String EXTRA_EVENT = "EXTRA_EVENT";

  @SuppressWarnings("unused")
  public static final int REQUEST_VOTE = 4648;
  /**
   * Handed to the caller through setResult just before finish when the callback URL is reached.
   */
  public static final int RESULT_SURVEY_OK = 2540;

  private CompositeSubscription subscriptions;

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override protected void onResume() {
    super.onResume();
    BaseApplication.getEventBus().register(this);
  }

  @Override protected void onPause() {
    BaseApplication.getEventBus().unregister(this);
    super.onPause();
  }

  @Override public void onDestroy() {
    subscriptions.unsubscribe();
    super.onDestroy();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The status bar colour is set only on API 21 and above, and it is done before super.onCreate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window w = getWindow();
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
    super.onCreate(savedInstanceState);

    //Force phones in Portrait mode.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_external_vote);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    subscriptions = new CompositeSubscription();

    // The bar starts fully visible, and hideLoading fades it out when a page finishes or the
    // survey completes.
    progressBar.setAlpha(1f);

    //InitExtra
    event = getIntent().getParcelableExtra(EXTRA_EVENT);
    // With no Event extra, nothing is loaded: the page stays blank with the progress bar showing,
    // and only the toolbar is wired up.
    if (event != null) {

      webview.getSettings().setAllowContentAccess(true);
      webview.getSettings().setAllowFileAccess(true);
      webview.getSettings().setJavaScriptEnabled(true);

      webview.setWebChromeClient(new WebChromeClient() {

      });
      webview.setWebViewClient(new WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest req) {
          boolean result = false;
          if (req.getUrl().toString().equals(CALLBACK_OK)) {
            handleSurveyBurn(false);
          } else {
            result = super.shouldOverrideUrlLoading(webView, req);
          }
          return result;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
          if (url.equals(CALLBACK_OK)) {
            handleSurveyBurn(false);
          }
          return false;
        }

        @Override public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // Runs for each page that finishes, so the fade can run several times during one survey.
          hideLoading();
        }
      });
      // For an external value X, the URL becomes X followed by "?callback=" and the encoded
      // callback. Uri.encode turns ':' and '/' into percent escapes, so the callback survives as a
      // single query value.
      webview.loadUrl(event.getSurvey().getExternal() +
          "?callback=" +
          Uri.encode(CALLBACK_OK), getHeaders());
    }

    setupToolbar();
  }

  /**
   * offlineBurn is passed unchanged to burnSurvey, and both callers pass false. The result is set
   * before finish, so the caller receives RESULT_SURVEY_OK.
   */
  private void handleSurveyBurn(boolean offlineBurn) {
    hideLoading();
    SharedUtils.getInstance(this).burnSurvey(event, offlineBurn);
    setResult(RESULT_SURVEY_OK);
    finish();
  }

  private void setupToolbar() {
    // The work happens in doOnNext. Keeping the subscription in subscriptions lets onDestroy stop
    // listening to the toolbar.
    subscriptions.add(RxToolbar.navigationClicks(toolbar).doOnNext(click -> onBackPressed()).subscribe());
  }

  private void showLoading() {
    progressBar.animate().setDuration(250).alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).start();
  }

  private void hideLoading() {
    progressBar.animate().setDuration(250).alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).start();
  }

  private Map<String, String> getHeaders() {
    // The token is read on every call. If it is null, String.format yields the text "Bearer null".
    String token = SharedUtils.getInstance(this).getOauthToken();
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", String.format("Bearer %s", token));
    return headers;
  }
}
