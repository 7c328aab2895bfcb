package jp.co.velralio.isdk.appsite.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Window Utility class
 * 
 * @hide
 */
public class WindowUtil {

    /**
     * get content height
     *
     * @param context Context
     * @return content height
     */
    public static int getContetHeight(Context context) {

        // Stays 0 when context is null or either system dimension is not found.
        int contentHeight = 0;

        if (context != null) {
            // get real display metrix
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            // Real metrics include the system bars, which are subtracted below.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            int statusBarHeightId = context.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            int navigationBarHeightId = context.getResources().getIdentifier(
                    "navigation_bar_height_landscape", "dimen", "android");

            // getIdentifier returns 0 for a missing resource, so both bars must exist before
            // anything is subtracted.
            if (statusBarHeightId > 0 && navigationBarHeightId > 0) {

                // calculate content height as follows: real height - status bar height - navigation bar height
                // get status bar height
                int statusBarHeight = context.getResources()
                        .getDimensionPixelSize(statusBarHeightId);
                // For example, a real height of 800 px with a 40 px status bar and a 48 px
                // navigation bar gives 800 - 40 - 48 = 712.
                metrics.heightPixels -= statusBarHeight;

                // get navigation bar height
                int navigationBarHeight = context.getResources()
                        .getDimensionPixelSize(navigationBarHeightId);
                metrics.heightPixels -= navigationBarHeight;

                // calculate content height
                contentHeight = metrics.heightPixels;
            }
        }

        return contentHeight;
    }
}
