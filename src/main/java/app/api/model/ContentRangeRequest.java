/*
 * JSON request naming a content id, an upper time bound held as a long, and a page size, all set
 * by the constructor.
 */
package app.api.model;

public final class ContentRangeRequest {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "upperTimebound")
    public long upperTimebound;

    @json.JsonField(name = "size")
    public int size;

    public ContentRangeRequest(String contentId, long upperTimebound, int size) {
        this.contentId = contentId;
        this.upperTimebound = upperTimebound;
        this.size = size;
    }
}
