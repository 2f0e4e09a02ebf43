/*
 * JSON search request with a term, a page given by offset and size, and coordinates.
 */
package app.api.model;

public final class SearchRequest {
    @json.JsonField(name = "searchTerm")
    public String searchTerm;

    /**
     * Keyed start, like the offset in PublisherFeedRequest.
     */
    @json.JsonField(name = "start")
    public int offset;

    @json.JsonField(name = "size")
    public int size;

    @json.JsonField(name = "latitude")
    public double latitude;

    @json.JsonField(name = "longitude")
    public double longitude;

    /**
     * Latitude and longitude stay 0.0 unless they are assigned afterward.
     */
    public SearchRequest(String searchTerm, int offset, int size) {
        this.searchTerm = searchTerm;
        this.offset = offset;
        this.size = size;
    }
}
