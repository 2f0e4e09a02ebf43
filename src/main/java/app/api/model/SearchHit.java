/*
 * One search hit: an id plus its ContentDetails under the key fields.
 */
package app.api.model;

public final class SearchHit {
    @json.JsonField(name = "id")
    public String id;

    @json.JsonField(name = "fields")
    public ContentDetails fields;
}
