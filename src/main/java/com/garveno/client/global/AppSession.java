package com.garveno.client.global;

import com.garveno.client.utils.LocationUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ConcurrentHashMap;

import account.PhoneAccount;
import app.api.model.PlaceInfo;
import app.api.model.UserIdBody;
import app.network.ApiClient;
import app.prefs.AppPrefs;

/**
 * The signed-in user: auth token, user id, names, business profile and followee/follower handles.
 */
public enum AppSession {
    INSTANCE;

    /**
     * Handles the user follows, each stored as both key and value, so contains(handle) (a value
     * test) and keySet() both give the handles.
     */
    public final ConcurrentHashMap<String, String> followeeHandles = new ConcurrentHashMap<>();

    /**
     * Handles following the user, stored like followeeHandles.
     */
    public final ConcurrentHashMap<String, String> followerHandles = new ConcurrentHashMap<>();

    private LocationDetails businessProfile = new LocationDetails();

    public String getAuthToken() {
        return AppPrefs.getString("auth_token", null);
    }

    public void setAuthToken(String authToken) {
        AppPrefs.putString("auth_token", authToken);
    }

    public String getUserId() {
        return AppPrefs.getString("user_id", null);
    }

    public void setUserId(String userId) {
        AppPrefs.putString("user_id", userId);
    }

    public boolean isLoggedIn() {
        return getAuthToken() != null && getUserId() != null;
    }

    /**
     * The name entered at sign-up.
     */
    public String getDisplayName() {
        return PhoneAccount.INSTANCE.getDisplayName();
    }

    /**
     * The business name once known, otherwise the sign-up name.
     */
    public String getProfileName() {
        return businessProfile.name != null ? businessProfile.name : getDisplayName();
    }

    public double getLatitude() {
        return LocationUtil.getCurrentLatitude();
    }

    public double getLongitude() {
        return LocationUtil.getCurrentLongitude();
    }

    /**
     * @return the current location as "lat,lng"
     */
    public String getLastLocation() {
        return getLatitude() + "," + getLongitude();
    }

    /**
     * @return the push token that the instance id holds
     */
    public String getStoredToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Uses the LocationDetails slots as EditBusinessProfileFragment does: description in street,
     * phone in province, email in country, links in postalCode and address in district.
     */
    public LocationDetails getBusinessProfile() {
        return businessProfile;
    }

    public void cacheBusinessProfile(LocationDetails profile) {
        businessProfile = profile;
    }

    /**
     * Caches the profile and sends it; ApiClient posts EntityInfoAction or EntityInfoRequest.
     */
    public void updateBusinessProfile(LocationDetails profile) {
        cacheBusinessProfile(profile);
        PlaceInfo info = new PlaceInfo();
        info.name = profile.name;
        info.description = profile.street;
        info.phoneNumber = profile.province;
        info.emailAddress = profile.country;
        info.links = profile.postalCode;
        info.address = profile.district;
        info.latitude = profile.latitude;
        info.longitude = profile.longitude;
        ApiClient.INSTANCE.sendEntityInfo(info);
    }

    /**
     * Loads the user's own profile; ApiClient fills the handle maps and posts UserProfileAction.
     */
    public void fetchUserInfo() {
        if (isLoggedIn()) {
            ApiClient.INSTANCE.loadEntityInfo(new UserIdBody(getUserId()));
        }
    }

    /**
     * A business profile is complete with the fields its editor requires.
     */
    public boolean isProfileComplete() {
        LocationDetails p = businessProfile;
        return p.name != null && p.street != null && p.district != null
                && p.latitude != 0 && p.longitude != 0;
    }

    public boolean canShowFollowers() {
        return isLoggedIn();
    }

    public boolean isInviteEnabled() {
        return isLoggedIn();
    }
}
