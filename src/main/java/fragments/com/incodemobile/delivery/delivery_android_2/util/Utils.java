package fragments.com.incodemobile.delivery.delivery_android_2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shared helpers: rounding of prices, the stored GCM registration and reading a stream as text.
 */
public class Utils {

    /**
     * Rounds half up to the given number of decimal places, e.g. round(62.345, 2) gives 62.35.
     */
    public static double round(double value, int places) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * The registration id RegisterGCMTask stored, or "" when there is none or it was stored by
     * another app version (an update must register again).
     */
    public static String GetRegistrationId(Context context) {
        final SharedPreferences prefs = GetGCMPreferences(context);
        String registrationId = prefs.getString(MainActivity.PROPERTY_REG_ID, "");
        if (registrationId.equals("")) {
            return "";
        }
        int registeredVersion = prefs.getInt(MainActivity.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != GetAppVersion(context)) {
            return "";
        }
        return registrationId;
    }

    /**
     * The private preferences that hold the GCM registration id and the app version it belongs to.
     */
    public static SharedPreferences GetGCMPreferences(Context context) {
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * versionCode of the installed app.
     */
    public static int GetAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it. Lines are joined with '\n'.
     */
    public static String InputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    /**
     * Shows the image at url with the app's placeholders and caching, the progress bar following
     * the load, as the product screens do.
     */
    public static void displayImage(String url, ImageView imageView, final ProgressBar progressBar) {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_plug)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
    }
}
