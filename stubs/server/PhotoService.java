/*
 * Stand-in for the app's photo server: the paths of app.network.PhotoApi, working in memory on PhotoServer, with the
 * wire keys of the app's own models (json.JsonMapper.GSON). The access-token header is the caller's handle.
 *
 * Seeding and reading, for runs and tests (static: one store per process, like the server; the store starts empty):
 *   PhotoService.reset()                                        forgets every user and photo; ids start at p1 again
 *   PhotoService.addUser(handle, displayName)                   adds (or renames) a user and returns it
 *   PhotoService.addPhoto(user, description, lat, lng, bytes, timeMillis)
 *                                                               publishes a photo and returns its content id
 *   PhotoService.addComment(contentId, user, text, timeMillis)  comments on a photo and returns the comment id
 *   PhotoService.user(handle) / PhotoService.photo(contentId)   the User / Photo, or null; their fields are the state:
 *       User: displayName, pushToken, avatar (bytes), info (the PlaceInfo sent by entityInfo), followees (handles)
 *       Photo: author, description, latitude, longitude, bytes, time, likers, flaggers, comments (oldest first)
 *   PhotoService.followers(handle)                              the handles that follow a user
 *   PhotoService.photoUrl(contentId)                            where the photo's bytes are served (GET)
 * Users follow others by adding to user(handle).followees. A user's avatar is served at GET profiles/HANDLE/picture.
 * Calls that change something refuse (401) a token that names no user; a content id that names no photo gives 404;
 * getnearby and searchnearby keep the photos within RADIUS_MILES (100 miles, great-circle distance) of the request's
 * point; getnearby answers 404 when no photo is that near; reqauthcode is always refused (403).
 */
package server;

import app.api.model.Comment;
import app.api.model.CommentRequest;
import app.api.model.CommentsResponse;
import app.api.model.ContentDetails;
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
import app.api.model.LikerInfo;
import app.api.model.LikersResponse;
import app.api.model.PlaceInfo;
import app.api.model.PublisherFeedRequest;
import app.api.model.SearchHit;
import app.api.model.SearchHits;
import app.api.model.SearchRequest;
import app.api.model.SearchResponse;
import app.api.model.UserIdBody;
import app.api.model.UserIdQuery;
import app.api.model.UserIdRequest;
import app.api.model.UserProfile;
import app.api.model.UserPushToken;
import app.api.model.UserSummary;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static json.JsonMapper.GSON;

public final class PhotoService {

    /** A user; the token that names them is their handle. */
    public static final class User {
        public final String handle;
        public String displayName;
        public String pushToken;
        public byte[] avatar;
        public PlaceInfo info = new PlaceInfo();
        public final Set<String> followees = new LinkedHashSet<>();

        User(String handle) {
            this.handle = handle;
        }
    }

    /** A published photo. */
    public static final class Photo {
        public final String id;
        public final String author;
        public String description;
        public final double latitude;
        public final double longitude;
        public final byte[] bytes;
        public final long time;
        public final Set<String> likers = new LinkedHashSet<>();
        public final Set<String> flaggers = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();

        Photo(String id, String author, String description, double latitude, double longitude, byte[] bytes, long time) {
            this.id = id;
            this.author = author;
            this.description = description;
            this.latitude = latitude;
            this.longitude = longitude;
            this.bytes = bytes;
            this.time = time;
        }
    }

    /** How near "nearby" is. */
    private static final double RADIUS_MILES = 100;

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Photo> photos = new LinkedHashMap<>();
    private static int lastId;
    private static String baseUrl = "";

    private PhotoService() {
    }

    public static synchronized void reset() {
        users.clear();
        photos.clear();
        lastId = 0;
    }

    public static synchronized User addUser(String handle, String displayName) {
        User user = users.get(handle);
        if (user == null) {
            user = new User(handle);
            users.put(handle, user);
        }
        user.displayName = displayName;
        return user;
    }

    public static synchronized String addPhoto(String user, String description, double latitude, double longitude,
                                               byte[] bytes, long time) {
        String id = "p" + ++lastId;
        photos.put(id, new Photo(id, user, description, latitude, longitude, bytes, time));
        return id;
    }

    public static synchronized String addComment(String contentId, String user, String text, long time) {
        return comment(photos.get(contentId), "c" + ++lastId, user, text, time);
    }

    public static synchronized User user(String handle) {
        return users.get(handle);
    }

    public static synchronized Photo photo(String contentId) {
        return photos.get(contentId);
    }

    public static synchronized List<String> followers(String handle) {
        List<String> followers = new ArrayList<>();
        for (User user : users.values()) {
            if (user.followees.contains(handle)) {
                followers.add(user.handle);
            }
        }
        return followers;
    }

    public static String photoUrl(String contentId) {
        return baseUrl + "photos/" + contentId;
    }

    /** Routes every path on the server; PhotoServer.start() calls it. */
    public static void register(PhotoServer server) {
        baseUrl = server.url();
        route(server, "photos/", call -> found(call.path.substring(7)).bytes);
        route(server, "profiles/", call -> {
            User user = users.get(call.path.split("/")[1]);
            if (user == null || user.avatar == null) {
                throw new PhotoServer.Refused(404);
            }
            return user.avatar;
        });
        route(server, "reqauthcode", call -> {
            throw new PhotoServer.Refused(403);
        });
        route(server, "clientInfo", call -> {
            UserPushToken request = read(call, UserPushToken.class);
            User user = caller(call);
            user.pushToken = request.pushToken;
            if (request.displayName != null) {
                user.displayName = request.displayName;
            }
            return new JsonObject();
        });
        route(server, "entityInfo", call -> {
            caller(call).info = read(call, PlaceInfo.class);
            return new JsonObject();
        });
        route(server, "accountPictureUpload", call -> {
            caller(call).avatar = call.parts.get("fileupload");
            return new JsonObject();
        });
        route(server, "getEntityInfo", call -> profile(read(call, UserIdBody.class).userId));
        route(server, "follow", call -> {
            caller(call).followees.add(known(read(call, UserIdRequest.class).userId).handle);
            return new JsonObject();
        });
        route(server, "unfollow", call -> {
            caller(call).followees.remove(read(call, UserIdQuery.class).userId);
            return new JsonObject();
        });
        route(server, "uploadpic", call -> {
            User user = caller(call);
            addPhoto(user.handle, call.part("description"), Double.parseDouble(call.part("latitude")),
                    Double.parseDouble(call.part("longitude")), call.parts.get("fileName"), System.currentTimeMillis());
            return new JsonObject();
        });
        route(server, "edit", call -> {
            DescribeContentRequest request = read(call, DescribeContentRequest.class);
            own(call, request.contentId).description = request.description;
            return new JsonObject();
        });
        route(server, "unpublish", call -> {
            photos.remove(own(call, read(call, ContentReference.class).contentId).id);
            return new JsonObject();
        });
        route(server, "getnearby", call -> {
            GeoRangeRequest request = read(call, GeoRangeRequest.class);
            Predicate<Photo> near = near(request.latitude, request.longitude);
            if (newest(near).isEmpty()) {
                throw new PhotoServer.Refused(404);
            }
            long bound = new DateTime(request.upperTimebound).getMillis();
            return hits(page(newest(near.and(photo -> photo.time < bound)), 0, request.size), call.user);
        });
        route(server, "searchnearby", call -> {
            SearchRequest request = read(call, SearchRequest.class);
            return hits(page(newest(near(request.latitude, request.longitude)
                    .and(photo -> matches(photo.description, request.searchTerm))), request.offset,
                    request.size), call.user);
        });
        route(server, "searchMine", call -> {
            String handle = caller(call).handle;
            return hits(newest(photo -> photo.author.equals(handle)), handle);
        });
        route(server, "guestSearchPublisher", call -> {
            PublisherFeedRequest request = read(call, PublisherFeedRequest.class);
            return hits(page(newest(photo -> photo.author.equals(request.publisher)), request.offset, request.size),
                    call.user);
        });
        route(server, "searchByContentId", call ->
                hits(Arrays.asList(found(read(call, ContentIdBody.class).contentId)), call.user));
        route(server, "like", call -> {
            LikeContentRequest request = read(call, LikeContentRequest.class);
            Photo photo = found(request.contentId);
            toggle(photo.likers, caller(call).handle, request.liked);
            ContentLikeStats stats = new ContentLikeStats();
            stats.contentId = photo.id;
            stats.liked = photo.likers.contains(call.user);
            stats.likeCount = photo.likers.size();
            return stats;
        });
        route(server, "flag", call -> {
            FlagContentRequest request = read(call, FlagContentRequest.class);
            Photo photo = found(request.contentId);
            toggle(photo.flaggers, caller(call).handle, request.flagged);
            FlaggedContent flagged = new FlaggedContent();
            flagged.contentId = photo.id;
            flagged.flagged = photo.flaggers.contains(call.user);
            return flagged;
        });
        route(server, "getLikers", call -> {
            Photo photo = found(read(call, ContentIdRequest.class).contentId);
            LikersResponse response = new LikersResponse();
            response.likerInfo = new LikerInfo[photo.likers.size()];
            int i = 0;
            for (String handle : photo.likers) {
                response.likerInfo[i] = new LikerInfo();
                response.likerInfo[i].userHandle = handle;
                response.likerInfo[i++].displayName = name(handle);
            }
            return response;
        });
        route(server, "commentPost", call -> {
            CommentRequest request = read(call, CommentRequest.class);
            comment(found(request.contentId), request.commentId, caller(call).handle, request.commentText,
                    System.currentTimeMillis());
            return new JsonObject();
        });
        route(server, "commentRead", call -> {
            ContentRangeRequest request = read(call, ContentRangeRequest.class);
            CommentsResponse response = new CommentsResponse();
            response.comments = newestComments(found(request.contentId), request.upperTimebound, request.size);
            return response;
        });
    }

    /** Runs each endpoint under the store's lock. */
    private static void route(PhotoServer server, String path, PhotoServer.Endpoint endpoint) {
        server.route(path, call -> {
            synchronized (PhotoService.class) {
                return endpoint.handle(call);
            }
        });
    }

    private static <T> T read(PhotoServer.Call call, Class<T> type) {
        return GSON.fromJson(call.body, type);
    }

    private static User caller(PhotoServer.Call call) throws PhotoServer.Refused {
        User user = call.user == null ? null : users.get(call.user);
        if (user == null) {
            throw new PhotoServer.Refused(401);
        }
        return user;
    }

    private static User known(String handle) throws PhotoServer.Refused {
        User user = users.get(handle);
        if (user == null) {
            throw new PhotoServer.Refused(404);
        }
        return user;
    }

    private static Photo found(String contentId) throws PhotoServer.Refused {
        Photo photo = photos.get(contentId);
        if (photo == null) {
            throw new PhotoServer.Refused(404);
        }
        return photo;
    }

    /** A photo of the caller's own. */
    private static Photo own(PhotoServer.Call call, String contentId) throws PhotoServer.Refused {
        Photo photo = found(contentId);
        if (!photo.author.equals(caller(call).handle)) {
            throw new PhotoServer.Refused(403);
        }
        return photo;
    }

    private static String name(String handle) {
        User user = users.get(handle);
        return user == null ? null : user.displayName;
    }

    private static void toggle(Set<String> set, String handle, boolean on) {
        if (on) {
            set.add(handle);
        } else {
            set.remove(handle);
        }
    }

    private static String comment(Photo photo, String commentId, String user, String text, long time) {
        Comment comment = new Comment();
        comment.commentId = commentId;
        comment.sender = user;
        comment.displayName = name(user);
        comment.commentText = text;
        comment.commentMillis = time;
        photo.comments.add(comment);
        photo.comments.sort((a, b) -> Long.compare(a.commentMillis, b.commentMillis));
        return commentId;
    }

    /** Up to size comments older than bound, newest first. */
    private static Comment[] newestComments(Photo photo, long bound, int size) {
        List<Comment> page = new ArrayList<>();
        for (int i = photo.comments.size() - 1; i >= 0 && page.size() < size; i--) {
            if (photo.comments.get(i).commentMillis < bound) {
                page.add(photo.comments.get(i));
            }
        }
        return page.toArray(new Comment[0]);
    }

    /** Whether a photo lies within RADIUS_MILES of a point, by the great-circle distance on the Earth's mean sphere. */
    private static Predicate<Photo> near(double latitude, double longitude) {
        double lat = Math.toRadians(latitude);
        return photo -> 3958.75 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(Math.toRadians(photo.latitude))
                + Math.cos(lat) * Math.cos(Math.toRadians(photo.latitude))
                * Math.cos(Math.toRadians(photo.longitude - longitude)))) <= RADIUS_MILES;
    }

    /** Every word of the term is a word or #hashtag of the description; a "#tag" term matches only the hashtag. */
    private static boolean matches(String description, String term) {
        List<String> words = Arrays.asList(words(description));
        for (String word : words(term)) {
            if (!word.isEmpty() && !words.contains(word) && !words.contains("#" + word)) {
                return false;
            }
        }
        return true;
    }

    private static String[] words(String text) {
        return text == null ? new String[0] : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_#]+");
    }

    private static List<Photo> newest(Predicate<Photo> filter) {
        List<Photo> list = new ArrayList<>();
        for (Photo photo : photos.values()) {
            if (filter.test(photo)) {
                list.add(photo);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    private static <T> List<T> page(List<T> list, int start, int size) {
        return list.subList(Math.min(start, list.size()), Math.min(start + size, list.size()));
    }

    private static SearchResponse hits(List<Photo> list, String viewer) {
        SearchResponse response = new SearchResponse();
        response.hits = new SearchHits();
        response.hits.hit = new SearchHit[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Photo photo = list.get(i);
            ContentDetails fields = new ContentDetails();
            fields.authorId = photo.author;
            fields.displayName = name(photo.author);
            fields.url = photoUrl(photo.id);
            fields.previewUrl = photoUrl(photo.id);
            fields.pubTime = new DateTime(photo.time, DateTimeZone.UTC).toString();
            fields.location = photo.latitude + "," + photo.longitude;
            fields.description = photo.description;
            fields.likes = photo.likers.size();
            fields.liked = photo.likers.contains(viewer);
            fields.commentCount = photo.comments.size();
            fields.commentsPreview = newestComments(photo, Long.MAX_VALUE, 2);
            fields.flagged = photo.flaggers.contains(viewer);
            response.hits.hit[i] = new SearchHit();
            response.hits.hit[i].id = photo.id;
            response.hits.hit[i].fields = fields;
        }
        return response;
    }

    /** The user's profile: the PlaceInfo they sent, their counts, followees and followers. */
    private static UserProfile profile(String handle) throws PhotoServer.Refused {
        User user = known(handle);
        UserProfile profile = GSON.fromJson(GSON.toJson(user.info), UserProfile.class);
        List<String> followers = followers(handle);
        profile.followeeCount = user.followees.size();
        profile.followerCount = followers.size();
        profile.photoCount = newest(photo -> photo.author.equals(handle)).size();
        profile.followeeInfo = summaries(new ArrayList<>(user.followees));
        profile.followerInfo = summaries(followers);
        return profile;
    }

    private static UserSummary[] summaries(List<String> handles) {
        UserSummary[] summaries = new UserSummary[handles.size()];
        for (int i = 0; i < summaries.length; i++) {
            summaries[i] = new UserSummary();
            summaries[i].userHandle = handles.get(i);
            summaries[i].displayName = name(handles.get(i));
        }
        return summaries;
    }
}
