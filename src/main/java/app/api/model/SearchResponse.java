/*
 * Root of the search JSON: hits, then the hit array, then the fields of each SearchHit.
 */
package app.api.model;

public final class SearchResponse {
    @json.JsonField(name = "hits")
    public SearchHits hits;
}
