/*
 * JSON body pairing a content id with a description.
 */
package app.api.model;

public final class DescribeContentRequest {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "description")
    public String description;

    /**
     * The description stays null until setDescription assigns it.
     */
    public DescribeContentRequest(String contentId) {
        this.contentId = contentId;
    }

    public void setDescription(String description) { this.description = description; }
}
