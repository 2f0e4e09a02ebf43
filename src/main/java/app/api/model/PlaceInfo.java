/*
 * JSON model of a place, with a name, a description, coordinates and contact fields; it uses the
 * same eight keys as the first eight fields of UserProfile.
 */
package app.api.model;

public final class PlaceInfo {
    @json.JsonField(name = "name")
    public String name;

    /**
     * The short JSON keys desc, phonenum and emailaddr map to longer field names.
     */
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
}
