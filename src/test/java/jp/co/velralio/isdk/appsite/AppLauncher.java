/*
 * Starts MainActivity the way the device would and captures its first screen for inspection. It
 * registers the platform services with a fixed serial and starts local AppSite and SYS-GW servers,
 * taking the SYS-GW current and latest versions from the sysgw.current and sysgw.latest
 * properties. It then pumps the main looper until a screen appears. The visible texts go to
 * standard output and the decor view is drawn into a PNG, with both servers stopped in finally.
 */
package jp.co.velralio.isdk.appsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.velralio.platform.AppSiteServer;
import jp.co.velralio.platform.PlatformServices;
import jp.co.velralio.platform.SysGwServer;

/**
 * Starts the app under Robolectric with the stand-ins of stubs/, as the device's launcher does, or
 * with the appsite://launch URI of the property appsite.uri; prints the texts of the first screen
 * and saves it as target/screenshot.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServices.register(app, "E0000001");
        AppSiteServer appSite = new AppSiteServer();
        SysGwServer sysGw = new SysGwServer(System.getProperty("sysgw.current", "2.0"),
                System.getProperty("sysgw.latest", "2.1"));
        try {
            String uri = System.getProperty("appsite.uri");
            // An empty or absent property gives the package's launcher intent, the plain path
            // through onCreate.
            Intent intent = (uri == null || uri.isEmpty())
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            long end = System.currentTimeMillis() + 15000;
            // The activity posts its screen from worker threads with runOnUiThread, so the looper
            // must be idled while waiting; the loop ends on finish, on a fragment in the
            // container, or after 15 seconds.
            while (!activity.isFinishing() && System.currentTimeMillis() < end
                    && activity.getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A last idle runs work posted after the loop's final check.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            System.out.println("Screen of " + intent + ":");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            sysGw.stop();
            appSite.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so they print here under their own
        // class name.
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
