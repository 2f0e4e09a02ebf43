/*
 * Fields of one content item, as found under SearchHit.fields, each annotated with its JSON key;
 * several keys are lower-case (authorid, previewurl, pubtime) while the field names use camel
 * case.
 */
package app.api.model;

public final class ContentDetails {

    @json.JsonField(name = "authorid")
    public String authorId;

    @json.JsonField(name = "displayName")
    public String displayName;

    @json.JsonField(name = "url")
    public String url;

    @json.JsonField(name = "previewurl")
    public String previewUrl;

    @json.JsonField(name = "pubtime")
    public String pubTime;

    @json.JsonField(name = "location")
    public String location;

    @json.JsonField(name = "description")
    public String description;

    /**
     * The boxed types here and below can hold null, unlike the primitives in ContentLikeStats.
     */
    @json.JsonField(name = "likes")
    public Integer likes;

    @json.JsonField(name = "liked")
    public Boolean liked;

    @json.JsonField(name = "commentCount")
    public Integer commentCount;

    @json.JsonField(name = "commentsPreview")
    public Comment[] commentsPreview;

    @json.JsonField(name = "flagged")
    public Boolean flagged;
}
