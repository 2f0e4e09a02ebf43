package common;

import android.content.Context;
import android.os.Build;

/**
 * Names the device, e.g. "Google/Pixel 7".
 */
public class DeviceIdentifier {

    public String getDeviceModel(Context context) {
        return Build.MANUFACTURER + "/" + Build.MODEL;
    }
}
