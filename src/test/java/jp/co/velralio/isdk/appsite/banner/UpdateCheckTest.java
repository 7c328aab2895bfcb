/*
 * Tests the background update check end to end under Robolectric. Each test sends broadcasts
 * through trigger, which delivers them to UpdateCheckAlarmReceiver, runs any UpdateCheckService
 * start the receiver requested, and polls until the service's worker thread has ended. The
 * assertions then read three things: the record file through stored; the banner lines, wakeup
 * interval and auto-update requests held by PlatformServices; and the request sizes seen by
 * AppSiteServer. setUp deletes the record and clears the record manager's singleton, so no test
 * inherits an earlier check. The three apps installed there match the request size of 3 most
 * assertions expect.
 */
package jp.co.velralio.isdk.appsite.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.common.HddAccessor;
import jp.co.velralio.isdk.appsite.common.HddException;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;
import jp.co.velralio.platform.AppSiteServer;
import jp.co.velralio.platform.PlatformServices;

/** The background update check, entered through UpdateCheckAlarmReceiver as the platform delivers each trigger. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Action prefixes; each use appends the action name to them.
     */
    private static final String APPSITE = "jp.co.velralio.isdk.appsite.";
    private static final String INSTALLER = "jp.co.velralio.advop.installer.";
    /**
     * Full action of the wakeup-time notice, used by the tests as the timed trigger.
     */
    private static final String WAKEUP = "jp.co.velralio.isdk.sdkservice.system.PowerMode.NOTIFY_WAKEUP_TIME";

    private AppSiteApplication app;
    private PlatformServices platform;
    private AppSiteServer appSite;
    private AppSiteSettings settings;
    /**
     * The update-check record file. stored reads it, so its path must match where the service
     * writes.
     */
    private File record;

    @Before
    public void setUp() throws Exception {
        app = (AppSiteApplication) RuntimeEnvironment.getApplication();
        record = new File("/mnt/hdd/" + app.getPackageName() + "/" + UpdateCheckRecordManager.FILE_NAME);
        // Deleted before and after each test, so no earlier check's record can serve a trigger
        // here.
        record.delete();
        // the record manager is one per process; each test starts a new one
        ReflectionHelpers.setStaticField(UpdateCheckRecordManager.class, "mInstance", null);
        // Registers the platform fake under an identifier. Each install adds a product id with a
        // version, which the check then sends to the server.
        platform = PlatformServices.register(app, "E0000001");
        platform.install("1001", "1.1.0");
        platform.install("2001", "2.0.0");
        platform.install("3001", "1.0.0");
        // Answers the check's requests and keeps the product count of each request, read by
        // getRequestSizes; tearDown stops it.
        appSite = new AppSiteServer();
        app.setAgreed(true);
        app.setRegionCode("JP");
        app.setDealerCode("JAAM");
        settings = AppSiteSettings.getInstance();
        // Auto update starts off; the tests that need it turn it on.
        settings.setAutoUpdate(false);
    }

    @After
    public void tearDown() {
        appSite.stop();
        record.delete();
    }

    @Test
    public void nothingStartsBeforeTheTermsAreAgreed() throws Exception {
        app.setAgreed(false);
        // trigger returns the service-start intent, so null means the receiver asked for no
        // service.
        assertNull(trigger(new Intent(APPSITE + "NOTICE_SETTING_CHANGED")));
    }

    @Test
    public void noticeSettingChangeDownloadsStoresAndPostsTheBanner() throws Exception {
        trigger(new Intent(APPSITE + "NOTICE_SETTING_CHANGED"));

        Properties stored = stored();
        // A fresh download stores two new and two updated apps, with forced_check false. The
        // banner shows both lines, the wakeup interval is 12 * 60 = 720, and one request carries 3
        // products.
        assertEquals("2", stored.getProperty("created_app_num"));
        assertEquals("2", stored.getProperty("updated_app_num"));
        assertEquals("4001,5001", stored.getProperty("created_app_list"));
        assertEquals("false", stored.getProperty("forced_check"));
        assertEquals(messages(R.string.Zoo_Chth_Dev_01_00053, R.string.Zoo_Chth_Dev_01_00054), platform.getBannerMessage());
        assertEquals(12 * 60, platform.getWakeupInterval());
        assertEquals(Arrays.asList(3), appSite.getRequestSizes());

        // a record checked in the last 20 hours serves the next trigger; auto update on sets its alarm
        settings.setAutoUpdate(true);
        // hourFromNow(12) puts the auto-update hour half a day away, so this wakeup asks the
        // installer for nothing and the auto-update list stays empty.
        settings.setAutoUpdateTime(hourFromNow(12));
        settings.setNotifyCreated(false);
        trigger(new Intent(WAKEUP));
        // Still one request: the recent record was reused, not downloaded again.
        assertEquals(Arrays.asList(3), appSite.getRequestSizes());
        // With new-app notices off, only the updated-apps line remains.
        assertEquals(messages(R.string.Zoo_Chth_Dev_01_00054), platform.getBannerMessage());
        // With auto update on, the interval is 24 * 60 rather than the 12 * 60 seen with it off.
        assertEquals(24 * 60, platform.getWakeupInterval());
        assertTrue(platform.getAutoUpdates().isEmpty());

        // no notice wanted: the banner is emptied and the alarm stopped
        settings.setAutoUpdate(false);
        settings.setNotifyUpdated(false);
        trigger(new Intent(APPSITE + "NOTICE_SETTING_CHANGED"));
        assertEquals(messages(), platform.getBannerMessage());
        assertEquals(0, platform.getWakeupInterval());
    }

    @Test
    public void wakeupWithinTheAutoUpdateHoursAsksTheInstallerOnce() throws Exception {
        settings.setAutoUpdate(true);
        // hourFromNow(0) is the current hour, so this wakeup falls inside the auto-update hours.
        settings.setAutoUpdateTime(hourFromNow(0));
        trigger(new Intent(WAKEUP));

        // One installer request per updatable app, 1001 and then 2001; 3001 is not asked for.
        assertEquals(Arrays.asList(Arrays.asList("1001"), Arrays.asList("2001")), platform.getAutoUpdates());
        Properties stored = stored();
        assertNotNull(stored.getProperty("last_auto_update"));
        // Once the installer has been asked, the record is marked forced, so the next trigger
        // downloads again.
        assertEquals("true", stored.getProperty("forced_check"));
        assertEquals(24 * 60, platform.getWakeupInterval());

        // the last auto update is too recent for another one
        trigger(new Intent(WAKEUP));
        // Still two entries, so there is no second auto update, yet a second download happened
        // because of the forced record.
        assertEquals(2, platform.getAutoUpdates().size());
        assertEquals(Arrays.asList(3, 3), appSite.getRequestSizes());
    }

    @Test
    public void installedPackagesForceTheRecordAndSetTheRenewalAlarm() throws Exception {
        trigger(new Intent(APPSITE + "NOTICE_SETTING_CHANGED"));
        // A removal that is not a replacement. It carries package data, so trigger hands it
        // straight to the receiver.
        trigger(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:x.y")).putExtra(Intent.EXTRA_REPLACING, false));
        assertEquals("true", stored().getProperty("forced_check"));
        // The record is forced and the wakeup interval drops to 15.
        assertEquals(15, platform.getWakeupInterval());

        // a forced record is downloaded again at the next trigger
        trigger(new Intent("com.android.launcher.action.TOP_MFPICON_REGISTED"));
        assertEquals(Arrays.asList(3, 3), appSite.getRequestSizes());
        assertEquals("false", stored().getProperty("forced_check"));

        // A replacing removal with a uid, for which the receiver asks for no service.
        Intent replacing = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:x.y"))
                .putExtra(Intent.EXTRA_REPLACING, true).putExtra(Intent.EXTRA_UID, 10001);
        assertNull(trigger(replacing));
    }

    @Test
    public void autoUpdateResultsUpdateTheRecordOrDownloadAgain() throws Exception {
        trigger(new Intent(APPSITE + "NOTICE_SETTING_CHANGED"));

        // Result code per product id, 0 for both.
        HashMap<String, Integer> results = new HashMap<String, Integer>();
        results.put("1001", 0);
        results.put("2001", 0);
        trigger(new Intent(INSTALLER + "AUTO_UPDATE_RESULT").putExtra("updateResult", results));
        // With every result 0, the updated count falls to 0 and only the new-apps line stays; no
        // new download is made.
        assertEquals("0", stored().getProperty("updated_app_num"));
        assertEquals(messages(R.string.Zoo_Chth_Dev_01_00053), platform.getBannerMessage());
        assertEquals(Arrays.asList(3), appSite.getRequestSizes());

        // A nonzero result for 2001 makes the check download again, which restores the count of 2.
        results.put("2001", 5);
        trigger(new Intent(INSTALLER + "AUTO_UPDATE_RESULT").putExtra("updateResult", results));
        assertEquals(Arrays.asList(3, 3), appSite.getRequestSizes());
        assertEquals("2", stored().getProperty("updated_app_num"));

        // A reboot extra of 1 stops the alarm, and nothing is downloaded.
        trigger(new Intent(INSTALLER + "AUTO_UPDATE_RESULT").putExtra("updateResult", results).putExtra("reboot", 1));
        assertEquals(0, platform.getWakeupInterval());
        assertEquals(Arrays.asList(3, 3), appSite.getRequestSizes());
    }

    @Test
    public void statusChangesConfigRelayNewMarksAndLocale() throws Exception {
        // A status change for product 1001 leads to a download.
        trigger(new Intent(INSTALLER + "NOTIFY_APPLICATION_STATUS_CHANGED").putExtra("reboot", 0)
                .putStringArrayListExtra("product_id", new ArrayList<String>(Arrays.asList("1001"))));
        assertEquals(Arrays.asList(3), appSite.getRequestSizes());

        // A config change names a target package, an action and an extra. It is relayed as a
        // broadcast of that action to that package, carrying the extra, and it also leads to a
        // second download.
        trigger(new Intent(APPSITE + "APPSITE_CONFIG_CHANGED").putExtra("target", "jp.co.velralio.advop.installer")
                .putExtra("action", INSTALLER + "SET_UPDATE_ALLOWED").putExtra("allowed", true));
        Intent relayed = lastBroadcast(INSTALLER + "SET_UPDATE_ALLOWED");
        assertEquals("jp.co.velralio.advop.installer", relayed.getPackage());
        assertTrue(relayed.getBooleanExtra("allowed", false));
        assertEquals(Arrays.asList(3, 3), appSite.getRequestSizes());

        // the new-apps line leaves the banner once every new app is ignored
        trigger(removeNew("4001"));
        // Only 4001 is ignored; 5001 is still new, so both lines stay.
        assertEquals("4001", stored().getProperty("ignored_app_list"));
        assertEquals(messages(R.string.Zoo_Chth_Dev_01_00053, R.string.Zoo_Chth_Dev_01_00054), platform.getBannerMessage());
        // 9999 is not among the new apps 4001 and 5001. Ignoring 5001 leaves no new app to show.
        trigger(removeNew("5001", "9999"));
        assertEquals(messages(R.string.Zoo_Chth_Dev_01_00054), platform.getBannerMessage());

        // The banner list is cleared in place, so the locale change has to rebuild the line from
        // the stored record.
        platform.getBannerMessage().clear();
        trigger(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(messages(R.string.Zoo_Chth_Dev_01_00054), platform.getBannerMessage());
    }

    @Test
    public void aLockThatIsNotAnsweredFailsTheStoreInsteadOfWaitingForever() throws Exception {
        // A separate accessor set up on the main thread, the thread the store below also runs on.
        HddAccessor hdd = new HddAccessor();
        hdd.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // on the main thread no answer to the lock can arrive while the store waits for it
        try {
            hdd.storeProperties(app, new Properties(), UpdateCheckRecordManager.FILE_NAME);
            fail("stored without a lock");
        } catch (HddException e) {
            // The store fails with the lock error code instead of blocking.
            assertEquals(HddException.ERROR_RESOURCE_LOCK_FAILED, e.getErrorCode());
        }
        // The failed store leaves no record file behind.
        assertFalse(record.exists());
    }

    @Test
    public void appsAreSentAtMostAHundredARequest() throws Exception {
        // 247 extra apps plus the three from setUp make 250 products.
        for (int i = 0; i < 247; i++) {
            platform.install(String.valueOf(6000 + i), "1.0.0");
        }
        trigger(new Intent(APPSITE + "NOTICE_SETTING_CHANGED"));
        // 250 products are split into requests of at most 100: 100, 100, 50.
        assertEquals(Arrays.asList(100, 100, 50), appSite.getRequestSizes());
        // new apps are read from the first answer, updated ones from all
        assertEquals("2", stored().getProperty("created_app_num"));
        assertEquals("2", stored().getProperty("updated_app_num"));
    }

    /**
     * Sends the broadcast as the platform does, then starts UpdateCheckService from the intent the
     * receiver asked for and waits for its work; returns that intent, or null when none was asked.
     */
    private Intent trigger(Intent broadcast) throws Exception {
        // Intents without data go through the normal broadcast path, and idling the main looper
        // delivers them.
        if (broadcast.getData() == null) {
            app.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            // Robolectric registers a manifest receiver with its filters' actions only, so a
            // broadcast with data (package:) is handed to the receiver as the system would
            new UpdateCheckAlarmReceiver().onReceive(app, broadcast);
        }
        // Takes the first service start the receiver queued, if there is one.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Robolectric does not run a requested service on its own. create and startCommand run
            // onCreate and onStartCommand with flags 0 and start id 1.
            ServiceController<UpdateCheckService> service =
                    Robolectric.buildService(UpdateCheckService.class, started).create().startCommand(0, 1);
            // The work runs on another thread. The loop keeps idling the main looper so callbacks
            // posted to it run, and it fails the test after 30 seconds.
            long end = System.currentTimeMillis() + 30000;
            while (running()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One last idle delivers anything the worker posted just before it ended.
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
        }
        return started;
    }

    /**
     * True while any live thread's name starts with UpdateCheckService(, the prefix trigger waits
     * on.
     */
    private static boolean running() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("UpdateCheckService(") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the confirm broadcast that asks for the given products to be ignored as new apps.
     */
    private static Intent removeNew(String... productIds) {
        return new Intent(APPSITE + "REMOVE_NEW_CONFIRM")
                .putStringArrayListExtra("product_id", new ArrayList<String>(Arrays.asList(productIds)));
    }

    /**
     * Loads the record file as properties; it throws if the service wrote no file.
     */
    private Properties stored() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(record)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Expected banner lines: the strings for the given ids, in order. No ids give an empty list.
     */
    private List<String> messages(int... ids) {
        List<String> messages = new ArrayList<String>();
        for (int id : ids) {
            messages.add(app.getString(id));
        }
        return messages;
    }

    /**
     * Returns the last broadcast sent with this action, or null if there was none.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * The hour of day a given number of hours from now, wrapping past midnight: at 20:00,
     * hourFromNow(12) gives (20 + 12) % 24 = 8.
     */
    private static int hourFromNow(int hours) {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + hours) % 24;
    }
}
