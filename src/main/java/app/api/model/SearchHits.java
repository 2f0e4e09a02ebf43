/*
 * Holds the array of SearchHit objects under the key hit.
 */
package app.api.model;

public final class SearchHits {
    @json.JsonField(name = "hit")
    public SearchHit[] hit;
}
