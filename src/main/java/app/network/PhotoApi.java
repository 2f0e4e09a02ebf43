/*
 * Describes the server's endpoints as a Retrofit interface, from which ApiClient's constructor
 * builds the working proxy. Every method is a POST to a path relative to the base URL. Each
 * returns an unstarted Call that ApiClient enqueues, and Gson converts both the request bodies and
 * the typed results.
 */
package app.network;

import app.api.model.AuthTokenBody;
import app.api.model.CommentRequest;
import app.api.model.CommentsResponse;
import app.api.model.ContentIdBody;
import app.api.model.ContentIdRequest;
import app.api.model.ContentLikeStats;
import app.api.model.ContentRangeRequest;
import app.api.model.ContentReference;
import app.api.model.DescribeContentRequest;
import app.api.model.FlagContentRequest;
import app.api.model.FlaggedContent;
import app.api.model.GeoRangeRequest;
import app.api.model.LikeContentRequest;
import app.api.model.LikersResponse;
import app.api.model.PlaceInfo;
import app.api.model.PublisherFeedRequest;
import app.api.model.SearchRequest;
import app.api.model.SearchResponse;
import app.api.model.SubscriptionAuth;
import app.api.model.UserIdBody;
import app.api.model.UserIdQuery;
import app.api.model.UserIdRequest;
import app.api.model.UserProfile;
import app.api.model.UserPushToken;

import okhttp3.ResponseBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * In every method the first parameter, tagged "GarveNoAccessToken", takes the token from
 * AppSession.getAuthToken() in ApiClient. The JSON methods declare the "application/json;
 * charset=utf-8" content type. The two upload methods use Multipart instead and take parts.
 */
interface PhotoApi {

    /**
     * The server answers with the content's comments, which ApiClient posts as CommentsAction.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("commentRead")
    Call<CommentsResponse> markCommentsRead(@Header("GarveNoAccessToken") String authToken, @Body ContentRangeRequest contentRange);

    /**
     * Returns the full profile, including the follower and followee summaries that loadEntityInfo
     * copies into the session.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("getEntityInfo")
    Call<UserProfile> fetchEntityInfo(@Header("GarveNoAccessToken") String authToken, @Body UserIdBody userId);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("guestSearchPublisher")
    Call<SearchResponse> searchPublisherAsGuest(@Header("GarveNoAccessToken") String authToken, @Body PublisherFeedRequest feedRequest);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("flag")
    Call<FlaggedContent> flagContent(@Header("GarveNoAccessToken") String authToken, @Body FlagContentRequest flagRequest);

    /**
     * The reply may contain a new auth token. ApiClient stores it only when it is not null.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("reqauthcode")
    Call<AuthTokenBody> requestAuthCode(@Header("GarveNoAccessToken") String authToken, @Body SubscriptionAuth subRequest);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("searchByContentId")
    Call<SearchResponse> searchByContentId(@Header("GarveNoAccessToken") String authToken, @Body ContentIdBody contentId);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("getLikers")
    Call<LikersResponse> fetchLikers(@Header("GarveNoAccessToken") String authToken, @Body ContentIdRequest contentId);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("searchnearby")
    Call<SearchResponse> searchNearby(@Header("GarveNoAccessToken") String authToken, @Body SearchRequest searchRequest);

    /**
     * Returns the like statistics after the change, so the caller does not need a second request
     * to refresh counts.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("like")
    Call<ContentLikeStats> likeContent(@Header("GarveNoAccessToken") String authToken, @Body LikeContentRequest likeRequest);

    /**
     * ApiClient never reads the ResponseBody result of this call or of the other such methods. Only the
     * posted events signal the outcome.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("clientInfo")
    Call<ResponseBody> sendClientInfo(@Header("GarveNoAccessToken") String authToken, @Body UserPushToken pushToken);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("entityInfo")
    Call<ResponseBody> sendEntityInfo(@Header("GarveNoAccessToken") String authToken, @Body PlaceInfo userInfo);

    /**
     * The file part is unnamed here because MultipartBody.Part.createFormData already carries its
     * field name and file name. The three named parts are plain-text bodies.
     */
    @retrofit2.http.Multipart
    @POST("uploadpic")
    Call<ResponseBody> uploadPhoto(@Header("GarveNoAccessToken") String authToken,
                                        @Part MultipartBody.Part photoFile,
                                        @Part("description") RequestBody description,
                                        @Part("latitude") RequestBody latitude,
                                        @Part("longitude") RequestBody longitude);

    /**
     * Only loadHomeFeed calls this, and unlike the other endpoints its failures are not retried.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("getnearby")
    Call<SearchResponse> fetchNearby(@Header("GarveNoAccessToken") String authToken, @Body GeoRangeRequest geoRequest);

    /**
     * Takes no body, so the server knows whose photos to return only from the token header.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("searchMine")
    Call<SearchResponse> searchMyPhotos(@Header("GarveNoAccessToken") String authToken);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("unpublish")
    Call<ResponseBody> unpublishPhoto(@Header("GarveNoAccessToken") String authToken, @Body ContentReference contentReference);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("commentPost")
    Call<ResponseBody> postComment(@Header("GarveNoAccessToken") String authToken, @Body CommentRequest comment);

    /**
     * The single part carries the field name fileupload and the file name given when the part was
     * built.
     */
    @retrofit2.http.Multipart
    @POST("accountPictureUpload")
    Call<ResponseBody> uploadProfilePhotoFile(@Header("GarveNoAccessToken") String authToken,
                                                   @Part MultipartBody.Part profilePhotoFile);

    /**
     * ApiClient calls this from editPhoto.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("edit")
    Call<ResponseBody> editPost(@Header("GarveNoAccessToken") String authToken, @Body DescribeContentRequest describeContentRequest);

    /**
     * follow and unfollow take different body types, UserIdRequest and UserIdQuery, though
     * ApiClient reads only userId from each.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("follow")
    Call<ResponseBody> follow(@Header("GarveNoAccessToken") String authToken, @Body UserIdRequest userId);

    @Headers("Content-type: application/json; charset=utf-8")
    @POST("unfollow")
    Call<ResponseBody> unfollow(@Header("GarveNoAccessToken") String authToken, @Body UserIdQuery userId);
}
