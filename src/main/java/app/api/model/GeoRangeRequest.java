/*
 * JSON request with coordinates, an upper time bound held as a string, and a page size.
 */
package app.api.model;

public final class GeoRangeRequest {
    @json.JsonField(name = "latitude")
    public double latitude;

    @json.JsonField(name = "longitude")
    public double longitude;

    @json.JsonField(name = "upperTimebound")
    public String upperTimebound;

    @json.JsonField(name = "size")
    public int size;

    /**
     * The coordinates stay 0.0 unless they are assigned after construction.
     */
    public GeoRangeRequest(String upperTimebound, int size) {
        this.upperTimebound = upperTimebound;
        this.size = size;
    }
}
