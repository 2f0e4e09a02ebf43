/*
 * Collects usage and device facts and forwards named events and super properties to a Tracker,
 * plus one Firebase daily-active event, all from a single enum instance. initialize assigns
 * tracker and firebaseAnalytics, so it has to run before any track method; it also registers
 * properties such as days used, installed chat and camera apps, the stored tier and text
 * direction. onStart feeds trackDailyUsage. On first use that runs the fresh-install checks, and
 * on each new day of year it bumps TotalDaysUsed, picks a tier and stores it under mymetaltype for
 * the next initialize. Counters live in the default SharedPreferences and are shared through
 * incrementCounter, getCounter and setCounter.
 */
package com.garveno.client.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.ads.AdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.ReferralReceiver;
import com.garveno.client.signup.AuthBackupManager;

import account.PackageInfoUtil;
import app.prefs.AppPrefs;
import logging.AppLogger;
import analytics.Tracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum AnalyticsTracker {
	/**
	 * The enum's only constant, so every caller shares the same tracker, fields and lock.
	 */
	INSTANCE;

	/**
	 * Set to true by trackDailyUsage when no LastDayOfUse is stored yet. volatile makes the write
	 * visible to readers on other threads.
	 */
	public volatile boolean newInstall = false;
	/**
	 * This class only ever sets it to true, on the first trackDailyUsage of a new day of year.
	 */
	public volatile boolean dayChanged = false;
	/**
	 * Tier name read from prefs in initialize. It stays null when none has been stored yet, and
	 * then Metal is not registered.
	 */
	private String metalType;
	private final String apiKey = "YOUR_ANALYTICS_TOKEN";
	/**
	 * Null until initialize runs. Every track and register call below goes through it.
	 */
	private Tracker tracker;
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Builds one JSON object of super properties and registers it in one call. Any exception from
	 * the outer try, such as getPackageInfo failing, abandons the whole registration without a
	 * trace.
	 */
	public void initialize() {
		Context context = GarvenoApplication.getContext();
		tracker = Tracker.getInstance(context, apiKey);
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		JSONObject superProps = new JSONObject();
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			superProps.put("UTeleportPublisher", ver);
			superProps.put("TestVersion", getTestVersion());
			String csrUsed = "NotInitalized";
			String photo360 = "NotInitialized";
			metalType = null;
			// A failure here keeps the NotInitalized/NotInitialized defaults for Csr and Photo360
			// and leaves metalType null. The outer properties are still registered.
			try {
				csrUsed = getInstalledChatApps();
				photo360 = getCameraAppPackages();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// Written by trackDailyUsage on the previous day change, so on a first run this is
				// null.
				metalType = prefs.getString("mymetaltype", null);
			} catch (Exception e) {

			}

			// Read without incrementing, so this is the count as last stored by trackDailyUsage.
			int daysUsed = getCounter("TotalDaysUsed");
			superProps.put("DaysUsed", daysUsed);
			superProps.put("Csr", csrUsed);
			superProps.put("Photo360", photo360);
			if (metalType != null) {
				superProps.put("Metal", metalType);
			}
			if (isRtl()) {
				superProps.put("LangDirection", "RTL");
			} else {
				superProps.put("LangDirection", "LTR");
			}
			tracker.registerSuperProperties(superProps);
		} catch (Exception e) {
		}
	}

	public void onStart(Activity activity) {
		// Runs on every start. The work inside only happens on first use or when the day changes.
		trackDailyUsage(activity);
	}

	public void onStop(Activity activity) {

	}

	/**
	 * Reads, adds one and commits synchronously, then returns the new value. A missing key counts
	 * as 0, so the first call returns 1.
	 */
	private int incrementCounter(final String counterName) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GarvenoApplication.getContext());
		int counter = prefs.getInt(counterName, 0) + 1;
		prefs.edit().putInt(counterName, counter).commit();
		return counter;
	}

	private int getCounter(final String counterName) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GarvenoApplication.getContext());
		int counter = prefs.getInt(counterName, 0);
		return counter;
	}

	private void setCounter(final String counterName, int value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GarvenoApplication.getContext());
		prefs.edit().putInt(counterName, value).commit();
	}

	/**
	 * Registers the country code as the CCode super property. If the put fails, an empty object is
	 * still registered.
	 */
	private void trackCountryCode(final String cCode) {
		JSONObject event = new JSONObject();
		try {
			event.put("CCode", cCode);
		} catch (Exception e) {
		}
		tracker.registerSuperProperties(event);
	}

	public void logError(String errorString) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("ErrorString", errorString);
	}

	/**
	 * Joins the short code of each installed chat app with a trailing comma, for example "a,b,".
	 * It returns an empty string when none is found. An exception for one app skips only that app.
	 */
	public String getInstalledChatApps() {
		StringBuilder sb = new StringBuilder();

		for (AppInfoUtils.ChatApp app : AppInfoUtils.ChatApp.values()) {
			try {
				boolean installed = AppInfoUtils.isAppInstalled(app);
				if (installed) {
					sb.append(app.getShortCode()).append(",");
				}
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	/**
	 * Scans installed packages for names containing theta or gear360, ignoring case, and joins
	 * them with trailing commas. An exception mid-scan returns whatever was collected before it.
	 */
	public String getCameraAppPackages() {
		String cameraPackages = "";
		try {
			final List<ApplicationInfo> packages = GarvenoApplication.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				String packageName = packageInfo.packageName;
				if (packageName != null && (packageName.toLowerCase().contains("theta") || packageName.toLowerCase().contains("gear360"))) {
					cameraPackages = cameraPackages + packageName + ",";
				}
			}
		} catch (Exception e) {

		}
		return cameraPackages;
	}

	/**
	 * Sends FreshInstall at most once, built from the referral parameters plus the installed chat
	 * apps, and registers GoogleAd and ShortLink super properties.
	 */
	public void trackFreshInstall() {
		Context context = GarvenoApplication.getContext();
		Map<String, String> installParams = ReferralReceiver.loadReferralParams(context);
		// Kept as "*" only if getInstalledChatApps throws.
		String chat = "*";
		try {
			chat = getInstalledChatApps();
		} catch (Exception e) {
		}
		installParams.put("Additonal", chat);
		JSONObject params = new JSONObject();
		JSONObject eventParams = new JSONObject();
		try {
			Map<String, String> values = ReferralReceiver.loadReferralParams(context);
			String clickedFrom = "Others";
			boolean oldGclid = false;
			boolean shortLink = false;
			// Every referral pair is copied into eventParams. FIComp and ClickFrom are put after the
			// loop and overwrite referral keys of the same name.
			for (Map.Entry<String, String> entry : values.entrySet()) {
				String key = entry.getKey();
				eventParams.put(key, entry.getValue());
				// The checks run in order and later ones win, both within a key and across keys in
				// iteration order. For example, keys gclid then jkl give ClickFrom "jkl" with both
				// GoogleAd and ShortLink true.
				if (key != null) {
					if (key.contains("adjust_reftag")) {
						clickedFrom = "Cheetah";
					}
					if (key.contains("gclid")) {
						clickedFrom = "AdWords";
						oldGclid = true;
					}
					if (key.contains("jkl")) {
						clickedFrom = "jkl";
						shortLink = true;
					}
				}
			}
			params.put("GoogleAd", oldGclid);
			params.put("ShortLink", shortLink);
			eventParams.put("FIComp", chat);

			eventParams.put("ClickFrom", clickedFrom);

		} catch (JSONException jse) {

		}

		// Registered even on later calls where FreshInstall itself is not sent.
		tracker.registerSuperProperties(params);
		final int installedOnce = getCounter("installOnce");
		// The installOnce counter guards the event, so it is not resent even if LastDayOfUse is
		// ever missing again.
		if (installedOnce == 0) {
			incrementCounter("installOnce");
			tracker.track("FreshInstall", eventParams);
		}
	}

	/**
	 * Reports SdCardUnAvailable through logError when external storage is not in the mounted
	 * state. Any exception is swallowed.
	 */
	public void checkSdCard() {
		try {
			Boolean sdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (!sdcard) {
				logError("SdCardUnAvailable");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Looks up the Play Store package; NameNotFoundException means it is absent and is reported as
	 * NoMarketFound.
	 */
	public void checkMarketInstalled() {
		Context context = GarvenoApplication.getContext();
		try {
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo("com.android.vending", 0);
			} catch (PackageManager.NameNotFoundException e) {
				logError("NoMarketFound");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Zeroes the registration count after each daily report, so RegCount covers only the time
	 * since the last day change.
	 */
	private void resetRegistrationCount() {
		setCounter("RegisteredSuccesfully", 0);
	}

	/**
	 * Synchronized on the single instance so two overlapping starts cannot both read the same
	 * LastDayOfUse and count the day twice.
	 */
	private synchronized void trackDailyUsage(Activity activity) {
		Context context = GarvenoApplication.getContext();
		String userType;
		Calendar calendar = Calendar.getInstance();
		// Only the day of year is compared. A use on the same day number one year later matches
		// lastDay and is not counted as a new day.
		int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int lastDay = prefs.getInt("LastDayOfUse", -1);
		// -1 is the never-used marker. It also always differs from currentDay (1 to 366), so the
		// first run is counted as a day below.
		if (lastDay == -1) {
			userType = "New";
			newInstall = true;
			trackFreshInstall();
			checkSdCard();
			checkMarketInstalled();
			try {
				String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				// The install-time version is saved locally and registered with the "once" call,
				// so later upgrades do not replace it.
				AppPrefs.putInt("TalkrayInstallVersionCode", code);
				JSONObject appVersion = new JSONObject();
				appVersion.put("TalkrayInstallVersion", ver);
				appVersion.put("TalkrayInstallVersionCode", code);
				tracker.registerSuperPropertiesOnce(appVersion);
			} catch (Exception e) {

			}
		} else {
			userType = "Returning";
		}

		if (currentDay != lastDay) {
			int daysUsed = incrementCounter("TotalDaysUsed");
			// Thresholds are checked in ascending order, so the highest one met wins. For example,
			// 12 days gives Silver, 3 gives Bronze, and 1 or 2 keep New or Returning.
			if (daysUsed >= 3)
				userType = "Bronze";
			if (daysUsed >= 10)
				userType = "Silver";
			if (daysUsed >= 20)
				userType = "Gold";
			if (daysUsed >= 50)
				userType = "Platinum";
			if (daysUsed >= 100)
				userType = "Diamond";

			dayChanged = true;
			prefs.edit().putInt("LastDayOfUse", currentDay).commit();
			// Read back by initialize on a later launch as the Metal property.
			prefs.edit().putString("mymetaltype", userType).commit();
			int ads_clicked = getCounter("ad_clicked");
			int registeredSuccess = getCounter("RegisteredSuccesfully");
			String locale = Locale.getDefault().getLanguage();
			JSONObject eventParams = new JSONObject();
			try {
				eventParams.put("UserType", userType);
				eventParams.put("DaysUsed", daysUsed);
				// Always sent as 0 here.
				eventParams.put("LastConnect", 0);
				eventParams.put("AdsClicked", ads_clicked);
				eventParams.put("RegCount", registeredSuccess);
				eventParams.put("Locale", locale);
				JSONObject metalUpdate = new JSONObject();
				metalUpdate.put("Metal", userType);
				tracker.registerSuperProperties(metalUpdate);
			} catch (JSONException jse) {

			}
			// Sent after the Metal super property is registered, so the tier is already updated
			// for this event.
			trackEvent("SuperProperty", eventParams);
			Bundle params = new Bundle();
			params.putString("Metal", userType);
			if (firebaseAnalytics != null) {
				firebaseAnalytics.logEvent("DailyActive", params);
			}
			Map<String, String> firebaseEvent = new HashMap<String, String>();
			firebaseEvent.put("UserType", userType);
			firebaseEvent.put("DaysUsed", Integer.toString(daysUsed));

			final String screen = activity.getClass().getName();
			// Resets only after RegCount has been read into the event above.
			resetRegistrationCount();
		}

	}

	/**
	 * Single path to tracker.track. params may be null, as the argument-less events below pass.
	 */
	protected void trackEvent(String event, JSONObject params) {
		tracker.track(event, params);
	}

	/**
	 * Passes straight to the tracker's flush.
	 */
	public void flush() {
		tracker.flush();
	}

	public void trackPhotoGalleryStarted() {
		trackEvent("PhotoGalleryStarted", new JSONObject());
	}

	public void trackPhotoGallerySelected() {
		trackEvent("PhotoGallerySelected", new JSONObject());
	}

	public void trackPhotoCropped() {
		trackEvent("PhotoCropped", new JSONObject());
	}

	public void trackPhotoFiltered(int filterInt) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Filter", filterInt);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("PhotoFiltered", jsonObject);
	}

	/**
	 * A null fileSizeKb or source drops that key, because org.json's put removes a mapping when
	 * given null.
	 */
	public void trackPhotoUploadAttempt(String source, Long fileSizeKb, boolean previousAttemptFailed) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Source", source);
			jsonObject.put("FileSizeKB", fileSizeKb);
			jsonObject.put("IsRetry", previousAttemptFailed);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("PhotoUploadAttempt", jsonObject);
	}

	public void trackPhotoUploaded(String source) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Source", source);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("PhotoUploaded", jsonObject);
	}

	public void trackPhotoEdited(String objId) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("ObjectId", objId);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("PhotoEdited", jsonObject);
	}

	public void trackPhotoUnpublished(String objId) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("ObjectId", objId);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("PhotoUnpublished", jsonObject);
	}

	/**
	 * Exception is added only when t is non-null, as t.toString(), which is the class name plus
	 * any message.
	 */
	public void trackApiFailure(String endpoint, int httpStatusCode, boolean isConnected, Throwable t) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Endpoint", endpoint);
			jsonObject.put("ResultCode", httpStatusCode);
			jsonObject.put("NetworkConnected", isConnected);
			if (t != null) {
				jsonObject.put("Exception", t.toString());
			}

		} catch (JSONException jse) {
			AppLogger.logException(jse);

		}

		trackEvent("ApiFailure", jsonObject);
	}


	public void trackWaInvite(String whenShown,int displayCount)  {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("When", whenShown);
			jsonObject.put("DisplayCount", displayCount);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("WAInviteEvent", jsonObject);
	}

	/**
	 * Passes a null handler, so ChosenHandler is absent from the sent event.
	 */
	public void trackInviteWithoutHandler(String whenShown,int displayCount)  {
		trackGenericInvite(null,whenShown,displayCount);
	}

	public void trackGenericInvite(String shareHandler, String whenShown,int displayCount)  {
		JSONObject jsonObject = new JSONObject();

		try {
			// A null shareHandler removes the key rather than storing a JSON null.
			jsonObject.put("ChosenHandler",shareHandler);
			jsonObject.put("When", whenShown);
			jsonObject.put("DisplayCount", displayCount);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("GenericInviteEvent", jsonObject);
	}


	/**
	 * Null handler, so the event carries only ObjectId.
	 */
	public void trackGenericPhotoShare(String objectId)  {
		trackPhotoShare(objectId,null);
	}

	public void trackPhotoShare(String objectId,String shareHandler)  {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("ObjectId", objectId);
			jsonObject.put("ChosenHandler", shareHandler);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("GenericPhotoShareEvent", jsonObject);
	}

	public void trackWaPhotoShare(String objectId) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("ObjectId", objectId);

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("WAPhotoShareEvent", jsonObject);
	}

	/**
	 * adError has to be non-null, because only JSONException is caught around getErrorCode.
	 */
	public void trackAdLoadError(AdError adError) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("AdErrorCode", adError.getErrorCode());

		} catch (JSONException e) {
			AppLogger.logException(e);

		}

		trackEvent("FBAdLoadError", jsonObject);
	}

	/**
	 * Sends the event with no properties, then registers the running likesTotalCount as
	 * LikesCount. The first like registers 1.
	 */
	public void trackPhotoLiked() {
		trackEvent("PhotoLiked", null);
		int likeCount = incrementCounter("likesTotalCount");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("LikesCount", likeCount);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}

		tracker.registerSuperProperties(jsonObject);
	}

	public void trackPhotoFlagged() {
		trackEvent("PhotoFlagged", null);
	}

	/**
	 * Registers the current count as a super property rather than sending an event.
	 */
	public void trackFollowerCount(int followers) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("FollowerCount", followers);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}

		tracker.registerSuperProperties(jsonObject);
	}

	public void trackFollowingCount(int following) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("FollowingCount", following);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}

		tracker.registerSuperProperties(jsonObject);
	}

	public void trackPostedPhotosCount(int photos) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("PostedPhotosCount", photos);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}

		tracker.registerSuperProperties(jsonObject);
	}


	/**
	 * The query is lowercased and trimmed, for example "  Cats " becomes "cats". A null query
	 * drops SearchQuery from the event.
	 */
	public void trackSearch(String query) {
		final JSONObject params = new JSONObject();
		String queryLower = null;
		if (query != null) {
			queryLower = query.toLowerCase().trim();
		}
		try {
			params.put("SearchQuery", queryLower);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}

		trackEvent("TypedSearch", params);
	}

	public void trackCommentPosted(String contentId) {
		JSONObject eventParams = new JSONObject();
		try {
			eventParams.put("ContentID", contentId);
		} catch (JSONException jse) {
			AppLogger.logException(jse);
		}
		trackEvent("CommentPosted", eventParams);
		// Same pattern as likes: the commentsTotalCount running total is registered as
		// CommentsCount after the event is sent.
		int commentsTotalCount = incrementCounter("commentsTotalCount");
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("CommentsCount", commentsTotalCount);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}

		tracker.registerSuperProperties(jsonObject);
	}

	public void trackScrollPosition(int position, String screen) {

		JSONObject params = new JSONObject();
		try {
			params.put("Position", position);
			params.put("Screen", screen);

		} catch (JSONException e) {
			AppLogger.logException(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static boolean isRtl() {
		return SdkUtils.isAtLeastJellyBeanMr1() && GarvenoApplication.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
	/**
	 * Writes version_stable to AppPrefs and returns it read back from there.
	 */
	public String getTestVersion() {
		String feature = "version_stable";
		AppPrefs.putString("TestVersion", feature);
		return AppPrefs.getString("TestVersion", null);
	}

	/**
	 * Referral pairs are copied after the fixed fields and overwrite any key they share with them.
	 * Because installParams holds SupportedCountry as "true" or "false", that key ends up as a
	 * string, not a boolean.
	 */
	public void trackProfileDone(int attempts, boolean supportedCountry, String authFlow) {
		Map<String, String> installParams = ReferralReceiver.loadReferralParams(GarvenoApplication.getContext());
		installParams.put("SupportedCountry", Boolean.toString(supportedCountry));
		String installer = PackageInfoUtil.getInstallerPackageName();
		JSONObject eventData = new JSONObject();
		try {
			eventData.put("ErrorCount", attempts);
			eventData.put("SupportedCountry", supportedCountry);
			eventData.put("Installer", installer);
			eventData.put("AuthFlow", authFlow);
			for (Map.Entry<String, String> entry : installParams.entrySet()) {
				eventData.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			installParams.put("Exception", e.toString());

		}
		trackEvent("ProfileDone", eventData);
	}

	public void trackVerifyStarted(String authFlow) {
		final Map<String, String> firebaseEvent = new HashMap<String, String>();
		JSONObject paramsJSON = new JSONObject();
		try {
			paramsJSON.put("AuthFlow", authFlow);
		} catch (JSONException e) {
		}

		// A null authFlow drops the AuthFlow key from the event.
		trackEvent("VerifyStarted", paramsJSON);
		firebaseEvent.put("AuthFlow", authFlow);
	}



	public void trackVerifyStepOne(final String authFlow, final String collectMethod) {
		final Map<String, String> firebaseEvent = new HashMap<String, String>();
		JSONObject paramsJSON = new JSONObject();
		try {
			paramsJSON.put("AuthFlow", authFlow);
			paramsJSON.put("Provider", collectMethod);
		} catch (JSONException e) {
		}

		trackEvent("VerifyStepOne", paramsJSON);
		firebaseEvent.put("AuthFlow", authFlow);
		firebaseEvent.put("Provider", collectMethod);

	}

	public void trackVerifyCallRequest(final String authFlow, final String collectMethod) {
		final Map<String, String> firebaseEvent = new HashMap<String, String>();
		JSONObject paramsJSON = new JSONObject();
		try {
			paramsJSON.put("AuthFlow", authFlow);
			paramsJSON.put("Provider", collectMethod);
		} catch (JSONException e) {

		}
		trackEvent("VerifyCallRequest", paramsJSON);
		firebaseEvent.put("AuthFlow", authFlow);
		firebaseEvent.put("Provider", collectMethod);
	}

	public void trackReinstall(String uuid, int initCount, int swapCount) {
		JSONObject eventData = new JSONObject();
		try {
			eventData.put("UserID", uuid);
			eventData.put("InstallCount", initCount);
			eventData.put("SwapCount", swapCount);
		} catch (JSONException e) {

		}
		trackEvent("ReinstallEvent", eventData);
	}

	/**
	 * The catch covers trackEvent too, so any failure while sending is swallowed.
	 */
	public void trackMaxVerify(String collectMethod) {
		try{
			JSONObject paramsJSON = new JSONObject();
			final Map<String, String> firebaseEvent = new HashMap<String, String>();
			paramsJSON.put("Info", collectMethod);
			firebaseEvent.put("Info", collectMethod);
			trackEvent("MaxVerify", paramsJSON);
		}
		catch (Exception e)
		{
		}

	}
	/**
	 * The event is sent only if every put succeeds, because trackEvent sits inside the try.
	 * phoneNum is sent under the key Type, and a null provider becomes "NA".
	 */
	public void trackVerifyFailure(String phoneNum, String networkCountry, String authFlow, String provider, String libPhoneType)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Type", phoneNum);
			jsonObject.put("NumCountry", networkCountry);
			jsonObject.put("AuthFlow", authFlow);
			if(provider!=null)
				jsonObject.put("Provider", provider);
			else
				jsonObject.put("Provider", "NA");
			jsonObject.put("LibPhoneType", libPhoneType);
			trackEvent("VerifyFailure", jsonObject);
		} catch (JSONException jse) {

		}
	}

    /**
     * Code and NumCountry are sent even if a put fails, since trackEvent is outside the try.
     */
    public void trackPaResponse(int code, String networkCountry)
    {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("NumCountry", networkCountry);
			jsonObject.put("Code", code);
		} catch (JSONException jse) {

		}
		trackEvent("PAResponse", jsonObject);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void trackLoopbackSms(String network, String result, String source)
	{
		Context context = GarvenoApplication.getContext();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String defaultSmsPackage = PackageInfoUtil.getDefaultSmsPackage();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("NumCountry", network);
			jsonObject.put("Result", result);
			jsonObject.put("Reinstall", AuthBackupManager.INSTANCE.isReinstall());
			jsonObject.put("DefaultSmsPackage", defaultSmsPackage);
			jsonObject.put("NetworkType", telephonyManager.getNetworkType());
			jsonObject.put("NetworkOperator", telephonyManager.getNetworkOperatorName());
			jsonObject.put("isRoaming", telephonyManager.isNetworkRoaming());
			jsonObject.put("Type", source);
			if(SdkUtils.isAtLeastLollipop())
			{
				jsonObject.put("SMSCapable", telephonyManager.isSmsCapable());
			}


		} catch (JSONException jse) {

		}
		trackEvent("LoopbackSMSEvent", jsonObject);
	}

	public void trackFlashCallMatch(String networkCountry, String method)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("NumCountry", networkCountry);
			jsonObject.put("DetectMethod", method);
			jsonObject.put("Reinstall", AuthBackupManager.INSTANCE.isReinstall());

		} catch (JSONException jse) {

		}
		trackEvent("FlashCallMatchEvent", jsonObject);
	}



	public void trackPhoneVerified(String phoneNum, String networkCountry, boolean readSMS, String authFlow, int collectTime, int flowVerifyTime, int codeRetries, int errorCount, boolean txKickedOutMemory, int resendSMSCount, int resendCallCount, String provider, String libPhoneType) {
		// Registers the country super property first, so it is already set when PhoneVerified is
		// sent below.
		trackCountryCode(networkCountry);
		String defaultSmsPackage = PackageInfoUtil.getDefaultSmsPackage();

		// report the signup as an AdWords conversion.
		com.google.ads.conversiontracking.AdWordsConversionReporter.reportWithConversionId(GarvenoApplication.getContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
		JSONObject params = new JSONObject();
		try {
			params.put("Type", phoneNum);
			params.put("NumCountry", networkCountry);
			params.put("ReadIncomingSMS", readSMS);
			params.put("AuthFlow", authFlow);
			params.put("TransactionTime", collectTime);
			params.put("SignupCompletionTime", flowVerifyTime);
			params.put("NumCodeAttempts", codeRetries);
			params.put("NumTransactions", errorCount);
			params.put("TxKickedOutMemory", txKickedOutMemory);
			params.put("ResendSMSCount", resendSMSCount);
			params.put("ResendCallCount", resendCallCount);
			// A null provider is sent as "NA", matching trackVerifyFailure.
			if(provider!=null)
				params.put("Provider", provider);
			else
				params.put("Provider", "NA");

			params.put("Reinstall", AuthBackupManager.INSTANCE.isReinstall());
			params.put("DefaultSmsPackage", defaultSmsPackage);
			params.put("LibPhoneType", libPhoneType);

		} catch (JSONException jse) {

		}
		trackEvent("PhoneVerified", params);
	}

	public void trackNewPurchase(String typePurchase)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TypeOfPurchase", typePurchase);
		} catch (JSONException jse) {

		}
		// A null typePurchase leaves the event with no properties.
		trackEvent("NewPurchase", jsonObject);
	}

	public void trackNewSignIn(String typeAcc)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TypeOfAcc", typeAcc);
		} catch (JSONException jse) {

		}
		trackEvent("NewSignIn", jsonObject);
	}
	public void trackAccLocation(String locPerm)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("NoLocPerm", locPerm);
		} catch (JSONException jse) {

		}
		trackEvent("AccLoc", jsonObject);
	}

	public void trackBusinessPitch()
	{
		// Sent with null params, so the event carries no properties of its own.
		trackEvent("BusinessPitch", null);
	}

	public void trackInAppPurchaseClick()
	{
		trackEvent("InAppPurClick", null);
	}
	/**
	 * Registers ShareLinkInstall true as a super property; no event is sent.
	 */
	public void trackShareLinkInstall(){
		JSONObject props = new JSONObject();
		try {
			props.put("ShareLinkInstall", true);
		} catch (JSONException e) {
			AppLogger.logException(e);
		}
		tracker.registerSuperProperties(props);
	}
}
