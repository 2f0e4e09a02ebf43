/*
 * Sends every server request the app makes and reports each outcome as EventBus events. The single
 * enum constant builds one Retrofit PhotoApi over OkHttp when it is created. Most public methods
 * read the auth token from AppSession, enqueue one call and hand it a ResponseCallback holding a
 * success Action and a failure Request. Some methods also update shared AppSession state, the
 * search history and analytics on the way. loadHomeFeed alone uses a plain Callback, so it gets no
 * retry. pendingPhotoUris records photo uploads that are in flight, and the two date methods
 * produce UTC timestamp strings.
 */
package app.network;

import android.content.ContentResolver;
import android.net.Uri;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.PhotoDraft;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.ConnectivityChecker;
import com.garveno.client.utils.ImageUtils;
import com.garveno.client.utils.LocationUtil;

import app.action.NearbySearchRequest;
import app.action.CommentAction;
import app.action.CommentsAction;
import app.action.ContentAction;
import app.action.ContentCommentRequest;
import app.action.EditPhotoRequest;
import app.action.LikersRequest;
import app.action.CommentsReadRequest;
import app.action.LikeRequest;
import app.action.ContentRequest;
import app.action.ContentResponseAction;
import app.action.UnpublishRequest;
import app.action.ContentStatsAction;
import app.action.DescribedContentAction;
import app.action.MyPhotosRequest;
import app.action.FetchResult;
import app.action.FlaggedContentAction;
import app.action.HomeFeedAction;
import app.action.ClientInfoAction;
import app.action.ClientInfoRequest;
import app.action.PayloadAction;
import app.action.PayloadHolder;
import app.action.PayloadRequest;
import app.action.EntityInfoAction;
import app.action.EntityInfoRequest;
import app.action.ResponseAction;
import app.action.ProfilePhotoAction;
import app.action.ProfilePhotoRequest;
import app.action.UserProfileRequest;
import app.action.UserAction;
import app.action.UserIdAction;
import app.action.UserProfileAction;
import app.action.UserRequest;
import app.action.UserResponse;
import app.action.FlagRequest;
import app.action.LikersAction;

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
import app.api.model.UserSummary;

import search.SearchHistory;
import hashing.HashUtil;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * ApiClient gateway singleton for server interaction
 */
public enum ApiClient {

    /**
     * The only constant, so the constructor runs once and every caller shares the same OkHttp
     * client and PhotoApi proxy.
     */
    INSTANCE;

    /**
     * Shared by formatNow and buildCursorParam. Both convert to UTC first, so every string has the
     * same millisecond pattern and offset.
     */
    private static org.joda.time.format.DateTimeFormatter dateFormat = new org.joda.time.format.DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .appendTimeZoneOffset("Z", true, 2, 4)
            .toFormatter();
    /**
     * Key and value are both the draft uri. An entry is added as each publish starts and removed
     * once the upload succeeds or finally fails. It stays when prepareShareFile returns null, since
     * then no request is sent.
     */
    public final ConcurrentHashMap<Uri, Uri> pendingPhotoUris = new ConcurrentHashMap<>();
    /**
     * Created once in the constructor and never reassigned; every request method below goes
     * through this proxy.
     */
    private final PhotoApi api;

    ApiClient() {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        // HEADERS logs the request and response lines and their headers but not the bodies, and
        // the interceptor is added only in test mode.
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.HEADERS);

        // The write timeout is twice the connect and read timeouts, which gives multipart uploads
        // longer to stream their file bodies.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS);
        if(GarvenoApplication.isTestMode()) {
            builder.addInterceptor(loggingInterceptor);
        }

        OkHttpClient client = builder.build();
        // PhotoApi paths such as commentRead are relative and resolve against this base URL, so a
        // value given through the system property must end in a slash, as Retrofit requires. Gson
        // serialises each @Body object and parses each typed response.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("garveno.api.url", "https://photos.example/"))
                .client(client)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(json.JsonMapper.GSON))
                .build()
                .create(PhotoApi.class);
    }


    /**
     * A null uri posts the same ProfilePhotoRequest a failed upload would and sends nothing.
     */
    public void uploadProfilePhoto(Uri photoUri) {
        if(photoUri == null) {
            EventBus.getDefault().post(new ProfilePhotoRequest());
            return;
        }
        ContentResolver contentResolver = GarvenoApplication.getContext().getContentResolver();
        // The resolver's type is used when it has one; otherwise the type falls back to JPEG. A
        // res uri is always labelled PNG, even when the resolver returned a type, so for res the
        // order of these two checks matters.
        String mimeType = contentResolver.getType(photoUri);
        if(mimeType == null) {
            mimeType = "image/jpeg";
        }
        if(photoUri.getScheme().equals("res")) {
            mimeType = "image/png";
        }

        // The same mimeType both shapes the prepared avatar file and labels the uploaded part, so
        // the two stay in agreement.
        File outFile = AvatarUtils.prepareAvatarFile(photoUri, mimeType);
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), outFile);
        // The server reads the file from the form field named fileupload; publishPhoto uses a
        // different field name, fileName.
        MultipartBody.Part fileUpload = MultipartBody.Part.createFormData("fileupload", outFile.getName(), fileBody);

        String authToken = AppSession.INSTANCE.getAuthToken();
        // On success ProfilePhotoAction is posted. If the call and its single retry both fail,
        // ProfilePhotoRequest is posted instead.
        api.uploadProfilePhotoFile(authToken, fileUpload)
                .enqueue(new ResponseCallback<>(new ProfilePhotoAction(), new ProfilePhotoRequest()));
    }

    /**
     * The uri is registered and PayloadHolder is posted before the file is prepared, so listeners
     * see the draft even when prepareShareFile returns null and nothing is sent.
     */
    public void publishPhoto(final PhotoDraft draft, boolean adjustLocation) {
        pendingPhotoUris.put(draft.uri, draft.uri);
        EventBus.getDefault().post(new PayloadHolder(draft));
        File outFile = ImageUtils.prepareShareFile(draft.uri);
        // -1 tells analytics that no file was produced. Otherwise the size is whole kilobytes by
        // integer division; for example, 2,560,000 bytes becomes 2500.
        long fileSizeKb = -1;
        if(outFile != null) {
            fileSizeKb = outFile.length() / 1024;
        }
        AnalyticsTracker.INSTANCE.trackPhotoUploadAttempt(draft.title, fileSizeKb, adjustLocation);
        if(outFile != null) {
            String filePath = outFile.getPath();
            // The MIME subtype is the text after the last dot of the path, so a path ending in
            // .png is sent as image/png. A path with no dot gives lastIndexOf -1, and the whole
            // path becomes the subtype.
            String extension = filePath.substring(filePath.lastIndexOf('.') + 1);
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/" + extension), outFile);
            MultipartBody.Part fileUpload = MultipartBody.Part.createFormData("fileName", outFile.getName(), fileBody);
            RequestBody descriptionBody = RequestBody.create(MediaType.parse("text/plain"), draft.description);
            // The coordinates come from AppSession's stored position, not from LocationUtil, which
            // the feed and search calls use. They are sent as plain-text parts in Double.toString
            // form, so 48.5 is sent as "48.5".
            double latitude = AppSession.INSTANCE.getLatitude();
            double longitude = AppSession.INSTANCE.getLongitude();
            String latString = Double.toString(latitude);
            String lngString = Double.toString(longitude);
            RequestBody latitudeBody = RequestBody.create(MediaType.parse("text/plain"), latString);
            RequestBody longitudeBody = RequestBody.create(MediaType.parse("text/plain"), lngString);

            String authToken = AppSession.INSTANCE.getAuthToken();
            api.uploadPhoto(authToken, fileUpload, descriptionBody, latitudeBody, longitudeBody)
                    .enqueue(new ResponseCallback<ResponseBody>(new PayloadAction(draft), new PayloadRequest(draft)) {
                        @Override
                        void onSuccess(ResponseBody response) {
                            onUploaded(response);
                        }

                        public void onUploaded(ResponseBody response) {
                            pendingPhotoUris.remove(draft.uri);
                            AnalyticsTracker.INSTANCE.trackPhotoUploaded(draft.title);
                        }

                        @Override
                        void onFailed() {
                            // Runs before PayloadRequest is posted, so the failed draft can be retried.
                            pendingPhotoUris.remove(draft.uri);
                        }
                    });
        }
    }

    /**
     * Only a failure is posted by ResponseCallback here, as UserProfileRequest with the id. On
     * success this method posts UserProfileAction itself, after it has updated the search history
     * and the session.
     */
    public void loadEntityInfo(UserIdBody userIdBody) {

        String authToken = AppSession.INSTANCE.getAuthToken();
        final String userId = userIdBody.userId;
        api.fetchEntityInfo(authToken, userIdBody).enqueue(
                new ResponseCallback<UserProfile>(null, new UserProfileRequest(userId)) {
                    @Override
                    void onSuccess(UserProfile userProfile) {
                        onProfileLoaded(userProfile);
                    }

                    public void onProfileLoaded(UserProfile userProfile) {
                        // Follower, followee and photo counts go to analytics, and handles go into
                        // AppSession, only when the profile belongs to the signed-in user.
                        boolean selfProfile = userId.equals(AppSession.INSTANCE.getUserId());
                        if(selfProfile) {
                            AnalyticsTracker.INSTANCE.trackFollowerCount(userProfile.followerCount);
                            AnalyticsTracker.INSTANCE.trackFollowingCount(userProfile.followeeCount);
                            AnalyticsTracker.INSTANCE.trackPostedPhotosCount(userProfile.photoCount);
                        }
                        UserSummary[] friends = userProfile.followeeInfo;
                        // Each followee with a display name is saved to the search history. For
                        // the user's own profile, each handle is also stored in followeeHandles,
                        // with the same value as key and value, so the map works as a set.
                        for(UserSummary friend : friends) {
                            if(friend.displayName != null) {
                                SearchHistory.saveUser(friend.userHandle, friend.displayName);
                            }
                            if(selfProfile) {
                                AppSession.INSTANCE.followeeHandles.put(friend.userHandle, friend.userHandle);
                            }
                        }
                        // Followers are handled the same way as followees, but their handles go
                        // into AppSession's followerHandles.
                        UserSummary[] followers = userProfile.followerInfo;
                        for(UserSummary follower : followers) {
                            if(follower.displayName != null) {
                                SearchHistory.saveUser(follower.userHandle, follower.displayName);
                            }
                            if(selfProfile){
                                AppSession.INSTANCE.followerHandles.put(follower.userHandle, follower.userHandle);
                            }
                        }
                        // This is posted only after both loops, so listeners see the search
                        // history and session maps already updated.
                        EventBus.getDefault().post(new UserProfileAction(userId, userProfile));
                    }
                });
    }

    public void handleStatus(String statusStr) {
    }

    public void sendClientInfo(UserPushToken pushToken) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        // On success ClientInfoAction is posted. If the call and its retry both fail,
        // ClientInfoRequest is posted.
        api.sendClientInfo(authToken, pushToken).enqueue(new ResponseCallback<>(new ClientInfoAction(), new ClientInfoRequest()));
    }

    public void sendEntityInfo(PlaceInfo userInfo) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        // The override does the same as the default onSuccess. EntityInfoAction is still posted on
        // success and EntityInfoRequest after a failed retry.
        api.sendEntityInfo(authToken, userInfo)
                .enqueue(new ResponseCallback<ResponseBody>(new EntityInfoAction(), new EntityInfoRequest()) {
                    @Override
                    void onSuccess(ResponseBody response) {
                        // do nothing
                    }
                });
    }

    public void requestAuthCode(String groupId, String emailId, String subToken, String currentAuthToken) {
        // subscribed is always sent as "yes". clientAuth is the hash of a fixed prefix joined to
        // the email id, so the server can recompute it from the email it receives.
        SubscriptionAuth authRequest = new SubscriptionAuth();
        authRequest.groupId = groupId;
        authRequest.emailId = emailId;
        authRequest.subscribed = "yes";
        authRequest.subToken = subToken;
        authRequest.clientAuth = HashUtil.hash("<CLIENT_AUTH_SALT>" + authRequest.emailId);


        String authToken = AppSession.INSTANCE.getAuthToken();
        // Both events are null, so nothing is posted either way. A failure leaves only the
        // analytics record of each attempt, and a success only stores the returned token.
        api.requestAuthCode(authToken, authRequest).enqueue(new ResponseCallback<AuthTokenBody>(null, null) {
            @Override
            void onSuccess(AuthTokenBody authTokenBody) {
                onAuthToken(authTokenBody);
            }

            public void onAuthToken(AuthTokenBody authTokenBody) {
                String authToken = authTokenBody.authToken;
                // A reply without a token keeps the current session token instead of clearing it.
                if (authToken != null) {
                    AppSession.INSTANCE.setAuthToken(authToken);
                }
            }
        });
    }

    public void searchMyPhotos() {
        String authToken = AppSession.INSTANCE.getAuthToken();
        // On success the response is posted as SearchAction. If the call and its retry both fail,
        // MyPhotosRequest is posted.
        api.searchMyPhotos(authToken).enqueue(new ResponseCallback<SearchResponse>(null, new MyPhotosRequest()) {
            @Override
            void onSuccess(SearchResponse response) {
                onResults(response);
            }

            public void onResults(SearchResponse response) {
                EventBus.getDefault().post(new app.action.SearchAction(response));
            }
        });
    }

    public void loadHomeFeed(GeoRangeRequest geoRequest, boolean newContentCheck) {
        // The caller's request object is changed in place: its coordinates are always replaced
        // with the current location before sending.
        geoRequest.latitude = LocationUtil.getCurrentLatitude();
        geoRequest.longitude = LocationUtil.getCurrentLongitude();
        String authToken = AppSession.INSTANCE.getAuthToken();
        // A plain Callback, not ResponseCallback, is used here, so a failed feed load is not
        // retried and onFailed hooks do not apply.
        api.fetchNearby(authToken, geoRequest).enqueue(new Callback<SearchResponse>() {

            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                // Success requires exactly 200 and a body. A 204, or a 200 with no body, goes to
                // the failure branch and is posted as SERVER_ERROR.
                if(response != null && response.code() == 200 && response.body() != null) {
                    SearchResponse feed = response.body();
                    EventBus.getDefault().post(new HomeFeedAction(feed, newContentCheck));
                } else {
                    AnalyticsTracker.INSTANCE.trackApiFailure("/pubsubGetFeed",
                            response.code(), ConnectivityChecker.isConnected(), null);
                    // 404 is reported as an empty feed and every other failure as a server error.
                    // Each event carries newContentCheck so listeners know which load ended.
                    if(response != null && response.code() == 404) {
                        EventBus.getDefault().post(new FetchResult(FetchResult.Status.EMPTY, newContentCheck));
                    } else {
                        EventBus.getDefault().post(new FetchResult(FetchResult.Status.SERVER_ERROR, newContentCheck));
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                // A transport failure has no HTTP status and is recorded as -1, as
                // ResponseCallback also records it.
                AnalyticsTracker.INSTANCE.trackApiFailure("/pubsubGetFeed", -1, ConnectivityChecker.isConnected(), t);
                EventBus.getDefault().post(new FetchResult(FetchResult.Status.SERVER_ERROR, newContentCheck));
            }
        });
    }

    public void searchNearby(SearchRequest searchRequest) {
        // As in loadHomeFeed, the caller's request gets the current coordinates written into it
        // before it is sent.
        searchRequest.latitude = LocationUtil.getCurrentLatitude();
        searchRequest.longitude = LocationUtil.getCurrentLongitude();
        String authToken = AppSession.INSTANCE.getAuthToken();
        // Results are posted as ResponseAction. If the call and its retry both fail,
        // NearbySearchRequest is posted.
        api.searchNearby(authToken, searchRequest).enqueue(new ResponseCallback<SearchResponse>(null, new NearbySearchRequest()) {
            @Override
            void onSuccess(SearchResponse response) {
                onResults(response);
            }

            public void onResults(SearchResponse response) {
                EventBus.getDefault().post(new ResponseAction(response));
            }
        });
    }

    public void searchPublisherAsGuest(PublisherFeedRequest feedRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        // The publisher is captured before the call, so the success event and the failure event
        // can both name whose feed they belong to.
        final String publisher = feedRequest.publisher;
        api.searchPublisherAsGuest(authToken, feedRequest)
                .enqueue(new ResponseCallback<SearchResponse>(null, new UserRequest(publisher)) {
                    @Override
                    void onSuccess(SearchResponse response) {
                        onResults(response);
                    }

                    public void onResults(SearchResponse response) {
                        EventBus.getDefault().post(new UserResponse(publisher, response));
                    }
                });
    }

    public void searchByContentId(ContentIdBody contentIdBody) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        // The content id is carried in both ContentResponseAction and the failure event
        // ContentRequest, so listeners can match replies to the content they asked for.
        final String contentId = contentIdBody.contentId;
        api.searchByContentId(authToken, contentIdBody).enqueue(new ResponseCallback<SearchResponse>(null, new ContentRequest(contentId)) {
            @Override
            void onSuccess(SearchResponse response) {
                onResults(response);
            }

            public void onResults(SearchResponse response) {
                EventBus.getDefault().post(new ContentResponseAction(contentId, response));
            }
        });
    }

    public void flagContent(FlagContentRequest flagRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = flagRequest.contentId;
        // Analytics and FlaggedContentAction happen only on success. A failure posts
        // FlagRequest with the id.
        api.flagContent(authToken, flagRequest).enqueue(new ResponseCallback<FlaggedContent>(null, new FlagRequest(contentId)) {
            @Override
            void onSuccess(FlaggedContent flaggedContent) {
                onFlagged(flaggedContent);
            }

            public void onFlagged(FlaggedContent flaggedContent) {
                AnalyticsTracker.INSTANCE.trackPhotoFlagged();
                EventBus.getDefault().post(new FlaggedContentAction(flaggedContent));
            }
        });
    }

    public void likeContent(LikeContentRequest likeRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = likeRequest.contentId;
        // The like is counted in analytics before ContentStatsAction carries the server's updated
        // like statistics. A failure after the retry posts LikeRequest with the id.
        api.likeContent(authToken, likeRequest).enqueue(new ResponseCallback<ContentLikeStats>(null, new LikeRequest(contentId)) {
            @Override
            void onSuccess(ContentLikeStats likeStats) {
                onLiked(likeStats);
            }

            public void onLiked(ContentLikeStats likeStats) {
                AnalyticsTracker.INSTANCE.trackPhotoLiked();
                EventBus.getDefault().post(new ContentStatsAction(likeStats));
            }
        });
    }

    public void fetchLikers(ContentIdRequest contentRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = contentRequest.contentId;
        // Success posts the likers list as LikersAction. If the call and its retry both fail,
        // LikersRequest is posted with the content id.
        api.fetchLikers(authToken, contentRequest).enqueue(new ResponseCallback<LikersResponse>(null, new LikersRequest(contentId)) {
            @Override
            void onSuccess(LikersResponse likers) {
                onLikers(likers);
            }

            public void onLikers(LikersResponse response) {
                EventBus.getDefault().post(new LikersAction(response));
            }
        });
    }

    public void markCommentsRead(ContentRangeRequest commentsRangeRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = commentsRangeRequest.contentId;
        // The server replies with a CommentsResponse, which is posted as CommentsAction. If the
        // call and its retry both fail, CommentsReadRequest is posted with the content id.
        api.markCommentsRead(authToken, commentsRangeRequest).enqueue(new ResponseCallback<CommentsResponse>(null, new CommentsReadRequest(contentId)) {
            @Override
            void onSuccess(CommentsResponse response) {
                onComments(response);
            }

            public void onComments(CommentsResponse response) {
                EventBus.getDefault().post(new CommentsAction(response));
            }
        });
    }

    public void postComment(CommentRequest comment) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = comment.contentId;
        final String commentId = comment.commentId;
        // The comment id is already set in the request, so both the success event and the failure
        // event can name the exact comment.
        api.postComment(authToken, comment).enqueue(new ResponseCallback<ResponseBody>(new CommentAction(contentId, commentId), new ContentCommentRequest(contentId, commentId)));
    }

    public void unpublishPhoto(ContentReference contentReference) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = contentReference.contentId;
        api.unpublishPhoto(authToken, contentReference).enqueue(
                new ResponseCallback<ResponseBody>(new ContentAction(contentId), new UnpublishRequest(contentId)) {
                    @Override
                    void onSuccess(ResponseBody response) {
                        onUnpublished(response);
                    }

                    public void onUnpublished(ResponseBody response) {
                        AnalyticsTracker.INSTANCE.trackPhotoUnpublished(contentId);
                    }
                }
        );
    }

    /**
     * Current time, converted to UTC before formatting.
     */
    public String formatNow() {
        // The offset text for zero is "Z", so a UTC time always ends in Z rather than +00:00.
        DateTimeZone utcZone = DateTimeZone.UTC;
        org.joda.time.DateTime now = new org.joda.time.DateTime().withZone(utcZone);
        return dateFormat.print(now);
    }

    /**
     * The instant stays the same and only the zone changes. For example, 10:00:00.000+02:00 prints
     * as 08:00:00.000Z, so cursor strings match formatNow's shape.
     */
    public String buildCursorParam(org.joda.time.DateTime cursor) {
        org.joda.time.DateTime utcCursor = cursor.withZone(DateTimeZone.UTC);
        return dateFormat.print(utcCursor);
    }

    /**
     * Follows the user. On success the handle joins AppSession's followees before UserIdAction is
     * posted.
     */
    public void follow(UserIdRequest followRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String userId = followRequest.userId;
        // The failure event is null, so a follow that fails twice posts nothing, and
        // followeeHandles is left unchanged.
        api.follow(authToken, followRequest).enqueue(new ResponseCallback<ResponseBody>(new UserIdAction(userId), null) {
            @Override
            void onSuccess(ResponseBody response) {
                AppSession.INSTANCE.followeeHandles.put(userId, userId);
            }
        });
    }

    /**
     * Unfollows the user. On success the handle leaves AppSession's followees before UserAction is
     * posted.
     */
    public void unfollow(UserIdQuery unfollowRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String userId = unfollowRequest.userId;
        // Like follow, a failed unfollow posts no event and leaves the set of followees unchanged.
        api.unfollow(authToken, unfollowRequest).enqueue(new ResponseCallback<ResponseBody>(new UserAction(userId), null) {
            @Override
            void onSuccess(ResponseBody response) {
                AppSession.INSTANCE.followeeHandles.remove(userId);
            }
        });
    }

    public void editPhoto(DescribeContentRequest editRequest) {
        String authToken = AppSession.INSTANCE.getAuthToken();
        final String contentId = editRequest.contentId;
        final String description = editRequest.description;
        // On success DescribedContentAction carries the id and the new description, so listeners
        // can update without fetching again. If the call and its retry both fail, EditPhotoRequest
        // is posted.
        api.editPost(authToken, editRequest).enqueue(
                new ResponseCallback<ResponseBody>(new DescribedContentAction(contentId, description),
                        new EditPhotoRequest(contentId))
        );
    }
}
