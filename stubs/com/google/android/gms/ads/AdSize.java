// Stand-in for Google Mobile Ads (AdMob): com.google.android.gms.ads.AdSize. The size of an ad slot in dp.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    /** Full width by an automatic height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        if (width < 0 && width != -1) throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        if (height < 0 && height != -2) throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        // For BANNER and SMART_BANNER this gives "320x50_as" and "FULLxAUTO_as". The real class
        // keeps its own format strings for these, "320x50_mb" and "smart_banner".
        return (width == -1 ? "FULL" : String.valueOf(width)) + "x" + (height == -2 ? "AUTO" : String.valueOf(height)) + "_as";
    }
}
