package app.common;

import android.content.Context;

import common.CommonUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The instance identifier of a build: a name-based UUID of its build id.
 */
public final class IdentifierUtils {

    private IdentifierUtils() {
    }

    public static String sourceOf(Context context) {
        return CommonUtils.getBuildId(context);
    }

    public static String toIdentifier(String source) {
        return UUID.nameUUIDFromBytes(source.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
