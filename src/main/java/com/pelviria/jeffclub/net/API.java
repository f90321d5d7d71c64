/*
 * Declares the app's HTTP endpoints for Retrofit: each method maps to a relative path resolved
 * against the base URL given to ServiceBuilder, with form fields, path segments, queries or
 * headers bound from its arguments. Observable methods run only when subscribed and go through the
 * shared client, which adds the bearer token and retries after a 401. The two Call methods are the
 * ones JDBOkHttpClient.refreshToken executes synchronously on its own bare client. Four methods
 * post to the same token endpoint and differ only in which fields they send for each grant type.
 */
package com.pelviria.jeffclub.net;

import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.Civility;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.models.FAQ;
import com.pelviria.jeffclub.models.Help;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.models.Places;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.models.Term;
import com.pelviria.jeffclub.models.Tutorial;
import com.pelviria.jeffclub.models.UpdateStatus;
import com.pelviria.jeffclub.models.UserType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface API {

    /**
     * Returns the events shown now; RxAPI.getNow wraps this call with the cached list and the
     * welcome-deal filter.
     */
    @GET("api/v2/events/now")
    Observable<ArrayList<Event>> getEvents();

    /**
     * {event_id} is filled from eventId, and burn_date goes into the form as the decimal text of
     * the long.
     */
    @FormUrlEncoded
    @POST("api/v2/events/{event_id}/burn")
    Observable<Message> burn(@Path(value = "event_id") int eventId,
                             @Field(value = "store_id") String store_id,
                             @Field(value = "burn_date") long burn_date);

    /**
     * Retrofit leaves a null lat or lng out of the query string, so passing null sends the search
     * without those coordinates.
     */
    @GET("api/v2/stores/search")
    Observable<ArrayList<Store>> getStores(@Query(value = "lat") Double lat,
                                           @Query(value = "lng") Double lng);

    @GET("api/v2/profile")
    Observable<Profile> getProfile();

    /**
     * Sends the token in an access_token header; the network interceptor still adds its
     * Authorization header on top.
     */
    @GET("api/v2/tutorial")
    Observable<Tutorial> getTutorial(@Header("access_token") String access_token);

    /**
     * Gson fills each Term from paragraph, title and sectionTitle keys; getRgpd below returns the
     * same shape.
     */
    @GET("api/v2/terms")
    Observable<ArrayList<Term>> getTerms(@Header("access_token") String access_token);

    @GET("api/v2/rgpd")
    Observable<ArrayList<Term>> getRgpd(@Header("access_token") String access_token);

    /**
     * Retrofit URL-encodes tag into the path segment.
     */
    @GET("api/v2/help/{tag}")
    Observable<Help> getHelp(@Path(value = "tag") String value);

    @GET("api/v2/faq")
    Observable<ArrayList<FAQ>> getFaq(@Header("access_token") String access_token);

    /**
     * A PUT with a form body; Civility becomes text through Retrofit's string conversion, and a
     * null argument drops that field from the body instead of sending it empty.
     */
    @FormUrlEncoded
    @PUT("api/v2/profile")
    Observable<Profile> profileUpdate(@Field(value = "civility") Civility civility,
                                      @Field(value = "lastname") String lastname,
                                      @Field(value = "firstname") String firstname,
                                      @Field(value = "email") String email,
                                      @Field(value = "birthdate") String birthdate,
                                      @Field(value = "street") String street,
                                      @Field(value = "zipcode") String zipcode,
                                      @Field(value = "city") String city);

    /**
     * has_newsletter is sent as "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/v2/profile/upgrade")
    Observable<Profile> profileUpgrade(@Field(value = "civility") Civility civility,
                                       @Field(value = "firstname") String firstname,
                                       @Field(value = "email") String email,
                                       @Field(value = "birthdate") String birthdate,
                                       @Field(value = "favorite_store_id") String favorite_store_id,
                                       @Field(value = "has_newsletter") boolean has_newsletter);

    @FormUrlEncoded
    @POST("api/v2/user/register")
    Observable<Profile> signUp(@Field(value = "civility") Civility civility,
                               @Field(value = "firstname") String firstname,
                               @Field(value = "email") String email,
                               @Field(value = "password") String password,
                               @Field(value = "birthdate") String birthdate,
                               @Field(value = "favorite_store_id") String favorite_store_id,
                               @Field(value = "has_newsletter") boolean has_newsletter);

    @FormUrlEncoded
    @POST("api/v2/email_exists")
    Observable<ArrayList<UserType>> mailExists(@Field(value = "email") String email);

    @FormUrlEncoded
    @POST("api/v2/push/register")
    Observable<Message> postPushToken(@Field(value = "os") String os,
                                      @Field(value = "token") String token);

    @FormUrlEncoded
    @POST("api/v2/push/open")
    Observable<Message> postPushOpen(@Field(value = "os") String os,
                                     @Field(value = "push_id") String push_id);

    /**
     * Takes no fields, so the account is identified by the Authorization header alone.
     */
    @POST("api/v2/profile/unsubscribe")
    Observable<Message> unregister();

    @FormUrlEncoded
    @POST("api/v2/events/{event_id}/survey")
    Observable<Message> participate(@Path(value = "event_id") int eventId, @Field(value = "answer_id") int answerId);

    @FormUrlEncoded
    @POST("api/v2/profile/update_favorite_store")
    Observable<Store> updateFavoriteStore(@Field(value = "store_id") String store_id);

    /**
     * The returned status string is mapped by UpdateType.from to Mandatory, Optional or None.
     */
    @FormUrlEncoded
    @POST("api/v2/update_version")
    Observable<UpdateStatus> updateVersion(@Field(value = "os_name") String os_name,
                                           @Field(value = "os_version") String os_version,
                                           @Field(value = "app_version") String app_version);

    /**
     * Returns a Call rather than an Observable so refreshToken can block on execute() inside the
     * authenticator; it asks for client credentials with no user.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/token")
    Call<AuthToken> getMinimumCredentials(@Field("client_id") String client_id,
                                            @Field("client_secret") String client_secret,
                                            @Field("grant_type") String grant_type,
                                            @Field("os") String os,
                                            @Field("token_push") String token_push);

    /**
     * refreshToken passes null username and password here, and Retrofit omits null fields, so only
     * the refresh token and client fields are posted.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/token")
    Call<AuthToken> refreshAccessToken(@Field("client_id") String client_id,
                                       @Field("client_secret") String client_secret,
                                       @Field("grant_type") String grant_type,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("refresh_token") String refresh_token);

    /**
     * Carries every token field; a caller passes null for the ones its grant type does not use,
     * and those are left out of the form.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/token")
    Observable<AuthToken> login(@Field("client_id") String client_id,
                                @Field("client_secret") String client_secret,
                                @Field("grant_type") String grant_type,
                                @Field("username") String username,
                                @Field("password") String password,
                                @Field("refresh_token") String refresh_token,
                                @Field("os") String os,
                                @Field("token_push") String token_push);

    /**
     * Same request as getMinimumCredentials, but as an Observable on the shared client.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/token")
    Observable<AuthToken> loginVisit(@Field("client_id") String client_id,
                                     @Field("client_secret") String client_secret,
                                     @Field("grant_type") String grant_type,
                                     @Field("os") String os,
                                     @Field("token_push") String token_push);

    @FormUrlEncoded
    @POST("api/v2/user/forgot_password")
    Observable<Message> forgottenPassword(@Field("email") String email);

    @FormUrlEncoded
    @POST("api/v2/profile/update_password")
    Observable<Message> updatePassword(@Field("old_password") String old_password,
                                       @Field("new_password") String new_password);

    /**
     * The relative path "json" has no api/v2 prefix, so it resolves against whatever base URL this
     * service was built with; key travels as a query parameter.
     */
    @GET("json")
    Observable<Places> getGeocode(@Query("address") String address,
                                  @Query("key") String key);
}
