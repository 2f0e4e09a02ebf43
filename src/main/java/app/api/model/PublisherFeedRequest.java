/*
 * JSON request for one page of a publisher's items, given by an offset and a size.
 */
package app.api.model;

public final class PublisherFeedRequest {

    @json.JsonField(name = "publisher")
    public String publisher;

    /**
     * The offset is keyed start rather than by its field name.
     */
    @json.JsonField(name = "start")
    public int offset;

    @json.JsonField(name = "size")
    public int size;

    public PublisherFeedRequest(String publisher, int offset, int size) {
        this.publisher = publisher;
        this.offset = offset;
        this.size = size;
    }
}
