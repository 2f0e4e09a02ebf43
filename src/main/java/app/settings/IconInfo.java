/*
 * Immutable icon description of a hash plus width and height, visible only within this package.
 */
package app.settings;

final class IconInfo {

    public final String iconHash;
    public final int height;
    public final int width;

    public IconInfo(String iconHash, int width, int height) {
        this.iconHash = iconHash;
        this.width = width;
        this.height = height;
    }

}
