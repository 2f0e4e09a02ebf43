/*
 * Holds a place's name, coordinates, address parts and an author id as plain mutable fields.
 */
package com.garveno.client.global;

public final class LocationDetails {
    public String name;
    public double longitude;
    public double latitude;
    public String street;
    public String district;
    public String province;
    public String postalCode;
    public String country;

    public String authorid;
}
