/*
 * JSON model of a user profile: the same eight keys as PlaceInfo, then follower, followee and
 * photo counts, and two arrays of UserSummary.
 */
package app.api.model;

public final class UserProfile {
    @json.JsonField(name = "name")
    public String name;

    @json.JsonField(name = "desc")
    public String description;

    @json.JsonField(name = "latitude")
    public double latitude;

    @json.JsonField(name = "longitude")
    public double longitude;

    @json.JsonField(name = "address")
    public String address;

    @json.JsonField(name = "phonenum")
    public String phoneNumber;

    @json.JsonField(name = "emailaddr")
    public String emailAddress;

    @json.JsonField(name = "links")
    public String links;

    /**
     * These counts are primitive ints, so they default to 0 when not set.
     */
    @json.JsonField(name = "followerCount")
    public int followerCount;

    @json.JsonField(name = "followeeCount")
    public int followeeCount;

    @json.JsonField(name = "photoCount")
    public int photoCount;

    /**
     * Each entry holds a handle and a display name; the array is null if it is never assigned.
     */
    @json.JsonField(name = "followeeInfo")
    public UserSummary[] followeeInfo;

    @json.JsonField(name = "followerInfo")
    public UserSummary[] followerInfo;
}
