/*
 * Formats byte counts and transfer rates as short strings by stepping through B, KB, MB and GB at
 * powers of 1024. Also pads small numbers to two digits and finds an assets directory.
 */
package vpn;

import android.content.Context;

import java.util.Locale;

public final class TrafficFormatter {

    public static String padTwoDigits(int value) {
        // 7 gives "07", and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String getAssetsDirectory(Context ctx) {
        // Returns "" when external storage gives no directory. When the external directory is
        // missing on disk, it falls back to an app-private "assets" directory.
        var dir = ctx.getExternalFilesDir("assets");
        if (dir == null) {
            return "";
        }
        if (!dir.exists()) {
            dir = ctx.getDir("assets", Context.MODE_PRIVATE);
        }
        return dir.getAbsolutePath();
    }

    private static String formatByUnit(double value, String unit, boolean second) {
        // Uses the default locale, so the decimal separator can be a comma, as in "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f " + unit + (second ? "/s": ""), value);
    }
    
    public static String formatSpeed(double size, boolean speed) {
        if (size < 1024) {
            // 1536 bytes with speed true gives "1.5 KB/s". Only the GB case below shows two
            // decimals.
            return formatByUnit(size, "B", speed);
        } else if (size < 1024 * 1024) {
            return formatByUnit(size / 1024f, "KB", speed);
        } else if (size < 1024 * 1024 * 1024) {
            return formatByUnit(size / 1024f / 1024f, "MB", speed);
        } else {
            return String.format(Locale.getDefault(), "%.2f GB" + (speed ? "/s" : ""), size / 1024f / 1024f / 1024f);
        }
    }

    /**
     * 将字节数转换为兆(MB)并格式化为字符串
     * @param bytes 字节数
     * @return 格式化后的兆数字符串，保留一位小数
     */
    public static String formatMegabytes(double bytes) {
        // No unit is appended: 1572864 bytes gives "1.5", with a point in every locale, since
        // the index screen reads it back as a number.
        return String.format(Locale.ROOT, "%.1f", bytes / (1024f * 1024f));
    }
}
