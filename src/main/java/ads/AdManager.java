package ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.utils.AnalyticsTracker;

import java.util.LinkedList;

/**
 * Keeps a few native ads loaded ahead for the feed. Used on the main thread, except getAdId.
 */
public enum AdManager {
    INSTANCE;

    private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    private static final int READY_ADS = 2;

    private final LinkedList<NativeAd> readyAds = new LinkedList<NativeAd>();
    private int loadingAds;

    public void preloadAds() {
        loadAds();
    }

    public void loadMoreAds() {
        loadAds();
    }

    /**
     * Starts loads until READY_ADS ads are loaded or loading.
     */
    private void loadAds() {
        while (readyAds.size() + loadingAds < READY_ADS) {
            final NativeAd ad = new NativeAd(GarvenoApplication.getContext(), PLACEMENT_ID);
            ad.setAdListener(new AdListener() {
                @Override
                public void onError(Ad a, AdError adError) {
                    loadingAds--;
                    AnalyticsTracker.INSTANCE.trackAdLoadError(adError);
                }

                @Override
                public void onAdLoaded(Ad a) {
                    loadingAds--;
                    readyAds.add(ad);
                }
            });
            loadingAds++;
            ad.loadAd();
        }
    }

    /**
     * @return the next loaded ad, or null when none is ready
     */
    public NativeAd getNextAd() {
        return readyAds.poll();
    }

    /**
     * Blocking: call off the main thread. Returns null when the id cannot be read.
     */
    public String getAdId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(GarvenoApplication.getContext()).getId();
        } catch (Exception e) {
            return null;
        }
    }
}
