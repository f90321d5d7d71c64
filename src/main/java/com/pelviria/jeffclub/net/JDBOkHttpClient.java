/*
 * Builds the one OkHttpClient that every ServiceBuilder service shares: a 30 MiB disk cache,
 * 5-second timeouts, a network interceptor that stamps requests with the stored bearer token and
 * the screen width, and an authenticator for 401 responses. On a 401 the authenticator clears the
 * stored access token and calls refreshToken, which posts to the token endpoint on its own bare
 * client using either the stored refresh token or client credentials. It then saves the new tokens
 * and replays the request, or posts a LogOffEvent when no token comes back. Token state is shared
 * through SharedUtils, so the interceptor picks up whatever the authenticator saved.
 */
package com.pelviria.jeffclub.net;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.LogOffEvent;
import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Initialize okhttp client by injecting global interceptors, timeouts, caching...
 */
public class JDBOkHttpClient {
    /**
     * Created eagerly when the class loads; the constructor reads the cache directory through
     * BaseApplication.getContext(), so the application context must already be available by then.
     */
    private static JDBOkHttpClient ourInstance = new JDBOkHttpClient();

    private final boolean mock;
    private final OkHttpClient okHttpClient;

    public static JDBOkHttpClient getInstance() {
        return ourInstance;
    }

    private JDBOkHttpClient() {

        mock = false;

        // 30 * 1024 * 1024 = 31,457,280 bytes, kept in a HttpCache folder under the app cache
        // directory and shared by every service, since there is one client.
        int cacheSize = 30 * 1024 * 1024; // 30 MiB
        File cacheDirectory = new File(BaseApplication.getContext().getCacheDir().getAbsolutePath(), "HttpCache");
        Cache cache = new Cache(cacheDirectory, cacheSize);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connect, read and write each give up after 5 seconds; retryOnConnectionFailure lets
        // OkHttp retry after a connection-level failure, not after an HTTP error status.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true);

        // Intercept expired 401 errors to refresh authentication token
        okHttpClientBuilder.authenticator((route, response) -> {
            // Returning null makes OkHttp stop and hand the 401 to the caller; that happens for
            // any URL containing "token" and when the refresh yields nothing.
            Request result = null;

            // Token requests themselves are not retried.
            if (!response.request().url().url().toString().contains("token")) {
                // refreshToken can throw IOException from the token request; it propagates out of
                // the authenticator and fails the original call instead of logging off.
                SharedUtils sharedUtils = SharedUtils.getInstance(BaseApplication.getContext());
                // Cleared before refreshing so that refreshToken's fallback, which asks for client
                // credentials only when no access token is stored, can run when there is no
                // refresh token.
                sharedUtils.saveOauthToken(null);
                // Refresh a new token from the API
                AuthToken authToken = refreshToken();

                // If the refresh of token fail, log out the user
                if (authToken == null) {
                    // result stays null here, so the original call still ends with the 401.
                    BaseApplication.getEventBus().post(new LogOffEvent());
                } else {
                    // Saved before the replay goes out, so the network interceptor, which reads
                    // SharedUtils, puts the same bearer token on the replayed request.
                    sharedUtils.saveOauthToken(authToken.getAccessToken());
                    sharedUtils.saveRefreshToken(authToken.getRefreshToken());

                    Timber.d("OkHttp", "Authorization: " + String.format("Bearer %s", authToken.getAccessToken()));
                    // OkHttp sends this rebuilt request again, and a second 401 brings it back
                    // into this authenticator.
                    result = response.request().newBuilder()
                            .header("Authorization", String.format("Bearer %s", authToken.getAccessToken()))
                            .build();
                }
            }
            return result;
        });

        // Inject the access token
        okHttpClientBuilder.addNetworkInterceptor(chain -> {
            // A network interceptor runs for each attempt that reaches the network, including
            // replays from the authenticator, and not for responses served from the cache.
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();

            Context context = BaseApplication.getContext();
            String token = SharedUtils.getInstance(context).getOauthToken();

            // With no stored token the request goes out without Authorization; a resulting 401
            // then leads to the authenticator's refresh.
            if (token != null) {
                Timber.d("OkHttp", "Authorization: " + String.format("Bearer %s", token));
                requestBuilder.header("Authorization", String.format("Bearer %s", token));
            }

            DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
            int deviceTotalWidth = displayMetrics.widthPixels;
            // addHeader appends rather than replaces; the value is the current screen width in
            // pixels, for example "1080".
            requestBuilder.addHeader("X-JeffClub-DeviceWidth", String.format("%d", deviceTotalWidth));

            Timber.d("OkHttp", "X-JeffClub-DeviceWidth: " + String.format("%d", deviceTotalWidth));

            return chain.proceed(requestBuilder.build());

        });

        // Built once; the builder and its lambdas are not touched again after this.
        okHttpClient = okHttpClientBuilder.build();
    }

    private OkHttpClient.Builder addTrustAllCerts(OkHttpClient.Builder okHttpClientBuilder) {
        try {
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {

                        }

                        @Override
                        public void checkServerTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {

                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[]{};
                        }
                    }
            };

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            okHttpClientBuilder.hostnameVerifier((hostname, session) -> true);

            return okHttpClientBuilder;
        } catch (final Exception e) {
            e.printStackTrace();

            throw new RuntimeException(e);
        }
    }

    /**
     * Called only from the authenticator. It returns the new token pair, or null when the server
     * replies with an error or when an access token is stored but no refresh token.
     */
    private AuthToken refreshToken() throws IOException {
        String clientId = BaseApplication.getContext().getString(R.string.ws_api_key);
        String clientSecret = BaseApplication.getContext().getString(R.string.ws_api_secret);
        String refreshToken = SharedUtils.getInstance(BaseApplication.getContext()).getRefreshToken();

        Timber.d("refreshToken: old present %s", refreshToken != null);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // A separate client with 20-second connect and read timeouts and no authenticator or token
        // interceptor, so token calls carry no Authorization header and cannot recurse into the
        // 401 handling.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(interceptor);

        // Build the implementation of our api service interface with a new Retrofit instance.
        Retrofit service = new retrofit2.Retrofit.Builder()
                .baseUrl(BaseApplication.getContext().getString(R.string.endpoint))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        AuthToken authToken = null;
        // Refresh path: username and password are null and so left out of the form.
        if (refreshToken != null) {
            // execute() blocks the thread running the authenticator; body() is null for a non-2xx
            // reply, which the caller treats as a failed refresh.
            authToken = service.create(API.class).refreshAccessToken(
                    clientId,
                    clientSecret,
                    GrantType.RefreshToken.getValue(),
                    null,
                    null,
                    refreshToken
            ).execute().body();
        } else if (SharedUtils.getInstance(BaseApplication.getContext()).getOauthToken() == null) {
            // No user session: asks for an app-level token with the client id and secret, tagged
            // os=android and with no push token.
            authToken = service.create(API.class).getMinimumCredentials(
                    clientId,
                    clientSecret,
                    GrantType.ClientCredential.getValue(),
                    "android",
                    null
            ).execute().body();
        }

        Timber.e("authToken received %s", authToken != null);
        return authToken;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
