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
import app.api.model.UserProfile;
import app.api.model.UserPushToken;

import es.ac_2;
import es.v_2;
import es.aa_2;

import fl.b_2;

import fn.a_2;
import fn.i_2;
import fn.k_2;
import fn.o_2;
import fn.q_2;

/**
 * In every method the first parameter, tagged "GarveNoAccessToken", takes the token from
 * AppSession.getAuthToken() in ApiClient. The JSON methods declare the "application/json;
 * charset=utf-8" content type. The two upload methods use fn.l_2 instead and take parts.
 */
interface PhotoApi {

    /**
     * Its response is re-posted as a CommentsAction, and a failure reports the content id.
     */
    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "commentRead")
    b_2<CommentsResponse> markCommentsRead(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 ContentRangeRequest contentRange);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "getEntityInfo")
    b_2<UserProfile> fetchEntityInfo(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 UserIdBody userId);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "guestSearchPublisher")
    b_2<SearchResponse> searchPublisherAsGuest(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 PublisherFeedRequest feedRequest);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "flag")
    b_2<FlaggedContent> flagContent(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 FlagContentRequest flagRequest);

    /**
     * The returned token replaces the session token, but only when it is non-null.
     */
    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "reqauthcode")
    b_2<AuthTokenBody> requestAuthCode(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 SubscriptionAuth subRequest);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "searchByContentId")
    b_2<SearchResponse> searchByContentId(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 ContentIdBody contentId);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "getLikers")
    b_2<LikersResponse> fetchLikers(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 ContentIdRequest contentId);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "searchnearby")
    b_2<SearchResponse> searchNearby(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 SearchRequest searchRequest);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "like")
    b_2<ContentLikeStats> likeContent(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 LikeContentRequest likeRequest);

    /**
     * ApiClient never reads the ac_2 result of this call or of the other ac_2 methods. Only the
     * posted events signal the outcome.
     */
    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "clientInfo")
    b_2<ac_2> sendClientInfo(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 UserPushToken pushToken);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "entityInfo")
    b_2<ac_2> sendEntityInfo(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 PlaceInfo userInfo);

    /**
     * The file part arrives already named ("fileName" in publishPhoto). The text parts carry the
     * labels "description", "latitude" and "longitude", which ApiClient fills from the draft and
     * AppSession.
     */
    @fn.l_2
    @o_2(Ww = "uploadpic")
    b_2<ac_2> uploadPhoto(@i_2(Ww = "GarveNoAccessToken") String authToken,
                                        @q_2 v_2.b_2 photoFile,
                                        @q_2(Ww = "description") aa_2 description,
                                        @q_2(Ww = "latitude") aa_2 latitude,
                                        @q_2(Ww = "longitude") aa_2 longitude);

    /**
     * This is the only method ApiClient answers without ResponseCallback, so a failure here is not
     * retried.
     */
    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "getnearby")
    b_2<SearchResponse> fetchNearby(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 GeoRangeRequest userInfo);

    /**
     * No body argument, so the token is the only input.
     */
    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "searchMine")
    b_2<SearchResponse> searchMyPhotos(@i_2(Ww = "GarveNoAccessToken") String authToken);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "unpublish")
    b_2<ac_2> unpublishPhoto(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 ContentReference contentReference);

    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "commentPost")
    b_2<ac_2> postComment(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 CommentRequest comment);

    /**
     * The single part arrives named "fileupload" from uploadProfilePhoto.
     */
    @fn.l_2
    @o_2(Ww = "accountPictureUpload")
    b_2<ac_2> uploadProfilePhotoFile(@i_2(Ww = "GarveNoAccessToken") String authToken,
                                                   @q_2 v_2.b_2 profilePhotoFile);

    /**
     * ApiClient calls this from uploadAccountPicture.
     */
    @k_2("Content-type: application/json; charset=utf-8")
    @o_2(Ww = "edit")
    b_2<ac_2> editPost(@i_2(Ww = "GarveNoAccessToken") String authToken, @a_2 DescribeContentRequest describeContentRequest);
}
