/*
 * Drives MainActivity end to end under Robolectric against local AppSite and SYS-GW servers. Tests
 * click through the real fragments and check what reaches the application, the saved settings, the
 * servers and the started intents. Each test launches through launch or launchFragment, then uses
 * view, click and shown, which rely on waitFor to idle the main looper until the worker threads'
 * posted results arrive. A SYS-GW server is only started by tests that need one, so its absence
 * exercises the skipped-firmware path.
 */
package jp.co.velralio.isdk.appsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.cats.CatsDefine;
import jp.co.velralio.isdk.appsite.cats.FWUpdate;
import jp.co.velralio.isdk.appsite.cats.FWUpdateCancel;
import jp.co.velralio.isdk.appsite.cats.FWUpdateCheck;
import jp.co.velralio.isdk.appsite.fragment.AgreementFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateCancelConfirmFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateCancelFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateConfirmFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateScheduleConfirmFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateScheduleFragment;
import jp.co.velralio.isdk.appsite.fragment.RegionListFragment;
import jp.co.velralio.isdk.appsite.fragment.RegionSettingFragment;
import jp.co.velralio.isdk.appsite.fragment.SplashScreenFragment;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;
import jp.co.velralio.platform.AppSiteServer;
import jp.co.velralio.platform.PlatformServices;
import jp.co.velralio.platform.SysGwServer;

/** The start activity driven as the device drives it, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppSiteApplication app;
    private PlatformServices platform;
    private AppSiteServer appSite;
    private SysGwServer sysGw;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (AppSiteApplication) RuntimeEnvironment.getApplication();
        // The serial registered here is the serial_id that the top-page URLs assert.
        platform = PlatformServices.register(app, "E0000001");
        appSite = new AppSiteServer();
    }

    @After
    public void tearDown() {
        appSite.stop();
        // sysGw stays null in tests that never start one, since JUnit runs each test on a fresh
        // instance.
        if (sysGw != null) {
            sysGw.stop();
        }
    }

    @Test
    public void wizardRunsFromTheLauncherToTheTopPage() throws Exception {
        sysGw = new SysGwServer("2.1", "2.1");
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(SplashScreenFragment.class, R.id.btn_next);

        click(RegionSettingFragment.class, R.id.btn_region);
        // The second entry of the region list is Europe, whose code the settings later hold as EU.
        click(RegionListFragment.class, R.id.radiobutton_2);
        click(RegionListFragment.class, R.id.btn_ok);
        assertEquals("Europe", ((TextView) view(RegionSettingFragment.class, R.id.text_region)).getText().toString());

        // a code of another region is refused with a message and rolled back
        EditText dealer = (EditText) view(RegionSettingFragment.class, R.id.text_dealer_code);
        dealer.setText("JAAM");
        click(RegionSettingFragment.class, R.id.btn_next);
        assertEquals(app.getString(R.string.Zoo_Chth_Dev_01_00031), latestMessage());
        assertEquals("", dealer.getText().toString());

        dealer.setText("EAAN");
        click(RegionSettingFragment.class, R.id.btn_next);
        view(AgreementFragment.class, R.id.chkbox_agreement).performClick();
        click(AgreementFragment.class, R.id.btn_ok);

        // finished waits for the discovery worker thread, since the activity only finishes from
        // its posted result.
        finished();
        assertTrue(app.getAgreed());
        assertEquals("EU", AppSiteSettings.getInstance().getRegionCode());
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, top.getAction());
        // The URL carries the registered serial and the region and dealer codes chosen in the
        // wizard.
        assertEquals("http://127.0.0.1:18380/web/appsite/top?serial_id=E0000001&region=EU&dealer=EAAN",
                top.getData().toString());
    }

    @Test
    public void agreedLaunchOpensTheTopPageAtOnce() throws Exception {
        // The agreed state skips the splash, so the first thing observable is the finish.
        app.setAgreed(true);
        app.setRegionCode("JP");
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        finished();
        // A dealer code that was never set goes out as an empty dealer parameter.
        assertEquals("http://127.0.0.1:18380/web/appsite/top?serial_id=E0000001&region=JP&dealer=",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withoutSysGwTheFirmwareStepIsSkipped() throws Exception {
        // No SYS-GW server is started in this test, so the version reads fail at launch.
        AppSiteSettings.getInstance().setRegionCode("KR");
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(app.getLatestSsdkVer().endsWith("_noZoo"));
        click(SplashScreenFragment.class, R.id.btn_next);
        shown(AgreementFragment.class);
        // The saved region reached mApp when the splash chose the agreement screen.
        assertEquals("KR", app.getRegionCode());
        // Back returns to the splash
        activity.onBackPressed();
        shown(SplashScreenFragment.class);
    }

    @Test
    public void firmwareUpdatesNow() throws Exception {
        sysGw = new SysGwServer("2.0", "2.1");
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Current 2.0 below latest 2.1 leaves the updated flag false.
        assertFalse(app.getFwUpdated());
        click(SplashScreenFragment.class, R.id.btn_next);
        click(FwUpdateFragment.class, R.id.btnB);
        click(FwUpdateConfirmFragment.class, R.id.btnC);
        finished();
        // The server's current version only moves to 2.1 when the update request goes through.
        assertEquals("2.1", sysGw.getCurrentVersion());
    }

    @Test
    public void sysGwRejectionsAndFailuresAreReported() throws Exception {
        sysGw = new SysGwServer("2.0", "2.1");
        FWUpdate rejected = new FWUpdate();
        // A direct call with type 0 and version 1.0 is refused, reported as result -1, and leaves
        // the server's version untouched.
        assertFalse(rejected.fwUpdate("127.0.0.1", 0, 0, "1.0"));
        assertEquals(-1, rejected.getResult());
        assertEquals("2.0", sysGw.getCurrentVersion());

        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(SplashScreenFragment.class, R.id.btn_next);
        click(FwUpdateFragment.class, R.id.btnC);
        // Stopping the server after reaching the schedule screen makes the reservation request
        // fail.
        sysGw.stop();
        click(FwUpdateScheduleFragment.class, R.id.btnB);
        assertEquals(app.getString(R.string.Zoo_Chth_Dev_01_00011), latestMessage());
        assertNull(app.getFwUpdateStartTime());

        // btnA leaves the schedule screen for the splash, where the next click starts.
        click(FwUpdateScheduleFragment.class, R.id.btnA);
        click(SplashScreenFragment.class, R.id.btn_next);
        click(FwUpdateFragment.class, R.id.btnB);
        // Clearing the recorded dialogs makes latestMessage wait for the new one instead of
        // returning the schedule failure shown earlier.
        ShadowAlertDialog.reset();
        click(FwUpdateConfirmFragment.class, R.id.btnC);
        assertEquals(app.getString(R.string.Zoo_Chth_Dev_01_00009), latestMessage());
        // A failed immediate update keeps the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firmwareUpdateIsScheduledThenCancelled() throws Exception {
        sysGw = new SysGwServer("2.0", "2.1");
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(SplashScreenFragment.class, R.id.btn_next);
        click(FwUpdateFragment.class, R.id.btnC);
        ((EditText) view(FwUpdateScheduleFragment.class, R.id.text_start_time)).setText("3");
        click(FwUpdateScheduleFragment.class, R.id.btnB);

        shown(FwUpdateScheduleConfirmFragment.class);
        // The app holds milliseconds and the server holds seconds; the remainder check asserts
        // that the reserved start falls on a whole hour.
        long start = app.getFwUpdateStartTime().getTimeInMillis() / 1000;
        assertEquals(Long.valueOf(start), sysGw.getReservedStart());
        assertEquals(0, start % 3600);

        // closing returns to the splash, which now offers to cancel the reservation
        click(FwUpdateScheduleConfirmFragment.class, R.id.btnC);
        click(SplashScreenFragment.class, R.id.btn_next);
        click(FwUpdateCancelFragment.class, R.id.btnA);
        shown(FwUpdateCancelConfirmFragment.class);
        assertNull(sysGw.getReservedStart());
        assertNull(app.getFwUpdateStartTime());
    }

    @Test
    public void reservationReadAtStartCanBeCancelledOrReportsAFailure() throws Exception {
        sysGw = new SysGwServer("2.0", "2.1");
        // The reservation is made before launch with type 1 and a start of 7200 seconds, so
        // readFirmwareState finds it and stores 7200000 ms.
        assertTrue(new FWUpdate().fwUpdate("127.0.0.1", 1, 7200, "2.1"));
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(7200000L, app.getFwUpdateStartTime().getTimeInMillis());
        FWUpdateCheck check = new FWUpdateCheck();
        assertTrue(check.fwUpdateCheck("127.0.0.1"));
        assertEquals(CatsDefine.GW_SYS_CHECK_PULL_FWU_OK, check.getResult());
        click(SplashScreenFragment.class, R.id.btn_next);
        TextView guidance = (TextView) view(FwUpdateCancelFragment.class, R.id.text_guidance);
        assertTrue(guidance.getText().toString(), guidance.getText().toString().startsWith("A firmware update is scheduled for 1/1"));

        // cancelled elsewhere in the meantime: the cancel fails with its message
        assertTrue(new FWUpdateCancel().fwUpdateCancel("127.0.0.1"));
        click(FwUpdateCancelFragment.class, R.id.btnA);
        assertEquals(app.getString(R.string.msg_fw_update_cancel_failed), latestMessage());
        shown(FwUpdateCancelFragment.class);
    }

    @Test
    public void serviceSettingEntryOpensTheRegionSetting() throws Exception {
        app.setRegionCode("JP");
        app.setDealerCode("JAAM");
        // The service-setting activity only forwards: it starts an intent that resolves to
        // MainActivity and finishes at once.
        ServiceSettingActivity entry = Robolectric.buildActivity(ServiceSettingActivity.class).setup().get();
        Intent forwarded = shadowOf(entry).getNextStartedActivity();
        assertTrue(entry.isFinishing());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
        // The forwarded intent itself is launched, so the test follows the path the device would
        // take.
        launch(forwarded);
        // the stored dealer code is shown, and next keeps it
        EditText dealer = (EditText) view(RegionSettingFragment.class, R.id.text_dealer_code);
        assertEquals("JAAM", dealer.getText().toString());
        click(RegionSettingFragment.class, R.id.btn_next);
        shown(AgreementFragment.class);
        assertEquals("JAAM", app.getDealerCode());
    }

    @Test
    public void modifyScreenLetsOnlyAServiceEngineerChangeTheRegion() throws Exception {
        app.setRegionCode("JP");
        launchFragment("RegionSettingModifyFragment");
        // Without the service-engineer flag the region control is not clickable and its row is
        // dimmed to half opacity.
        assertFalse(view(Fragment.class, R.id.btn_region_modify).isClickable());
        assertEquals(0.5f, view(Fragment.class, R.id.modify_region).getAlpha(), 0);

        // The previous activity is finished before relaunching, and launch replaces the activity
        // field with the new one.
        activity.finish();
        // The flag set on the registered platform services is read by the next launch.
        platform.setServiceEngineer(true);
        launchFragment("RegionSettingModifyFragment");
        assertTrue(view(Fragment.class, R.id.btn_region_modify).isClickable());
        assertEquals("Japan", ((TextView) view(Fragment.class, R.id.text_region_modify)).getText().toString());

        ((EditText) view(Fragment.class, R.id.text_dealer_code_modify)).setText("JAAM");
        click(Fragment.class, R.id.returnButton);
        assertEquals("JAAM", app.getDealerCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeSettingsSaveAndBroadcastOnlyWhenChanged() throws Exception {
        launchFragment("NoticeSettingFragment");
        click(Fragment.class, R.id.returnButton);
        // Returning with no change sends no broadcast.
        assertEquals(0, countBroadcasts("jp.co.velralio.isdk.appsite.NOTICE_SETTING_CHANGED"));

        launchFragment("NoticeSettingFragment");
        click(Fragment.class, R.id.notify_updated_off);
        click(Fragment.class, R.id.returnButton);
        assertTrue(activity.isFinishing());
        assertFalse(AppSiteSettings.getInstance().getNotifyUpdated());
        assertTrue(AppSiteSettings.getInstance().getNotifyCreated());
        // Broadcasts accumulate over both launches, so a count of one shows that only the return
        // after a change broadcast.
        assertEquals(1, countBroadcasts("jp.co.velralio.isdk.appsite.NOTICE_SETTING_CHANGED"));
    }

    @Test
    public void autoUpdateSettingsSaveTheStartHourFromItsDialog() throws Exception {
        launchFragment("AutoUpdateSettingFragment");
        TextView time = (TextView) view(Fragment.class, R.id.auto_update_time_text);
        // The default window is four hours long, starting at 01:00.
        assertEquals("01:00-05:00", time.getText().toString());

        click(Fragment.class, R.id.auto_update_time_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_update_time_hour_minus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_update_time_hour_minus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_update_time_ok).performClick();
        // Two decrements from 01 wrap past midnight to 23, and the end stays four hours later at
        // 03:00.
        assertEquals("23:00-03:00", time.getText().toString());

        // switching auto update off dims the hour
        click(Fragment.class, R.id.auto_update_off);
        assertFalse(view(Fragment.class, R.id.auto_update_time_button).isClickable());
        click(Fragment.class, R.id.returnButton);
        // The hour is saved even though auto update is switched off.
        assertEquals(23, AppSiteSettings.getInstance().getAutoUpdateTime());
        assertFalse(AppSiteSettings.getInstance().getAutoUpate());
        assertEquals(1, countBroadcasts("jp.co.velralio.isdk.appsite.AUTO_UPDATE_SETTING_CHANGED"));
    }

    private void launch(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Either outcome ends the wait: a fragment in the container, or a finish such as
                // the top-page path.
                return activity.isFinishing() || activity.getSupportFragmentManager().findFragmentById(R.id.container) != null;
            }
        });
    }

    private void launchFragment(String name) throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appsite://launch?fragment=" + name)));
    }

    /** Waits for the fragment to show, running the main looper meanwhile. */
    private <T extends Fragment> T shown(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                // Requiring a view means onCreateView has run, so findViewById in view can work.
                return type.isInstance(fragment) && fragment.getView() != null;
            }
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    private View view(Class<? extends Fragment> type, int id) throws Exception {
        return shown(type).getView().findViewById(id);
    }

    private void click(Class<? extends Fragment> type, int id) throws Exception {
        view(type, id).performClick();
        // Idling after the click runs anything the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a message dialog and returns its text. */
    private static String latestMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A dialog shown before this call is also accepted, which is why one test resets
                // the shadow first.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private void finished() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private int countBroadcasts(String action) {
        int count = 0;
        // All broadcasts the application sent during the test are scanned, not only the latest
        // one.
        for (Intent intent : shadowOf((Application) app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Every 10 ms the main looper is idled so runOnUiThread posts from worker threads run;
        // after 15 seconds the assertion fails with "timed out".
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
