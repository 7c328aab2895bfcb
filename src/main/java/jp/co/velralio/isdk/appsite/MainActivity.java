/*
 * Decides the first screen from the launch intent and the application state, then drives the
 * first-start firmware and region wizard. onCreate takes one of three paths: it builds a fragment
 * named in the URI, opens the top page when the terms are already agreed, or reads the firmware
 * state on a worker thread before showing the splash. The fragments call back into this activity.
 * The splash click chooses the next screen from the version text that readFirmwareState stored in
 * mApp. The update, schedule and cancel buttons each call the SYS-GW on a worker thread and post
 * the result back with runOnUiThread.
 */
package jp.co.velralio.isdk.appsite;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.cats.CatsDefine;
import jp.co.velralio.isdk.appsite.cats.FWGetLatestSsdkVersion;
import jp.co.velralio.isdk.appsite.cats.FWGetSsdkVersion;
import jp.co.velralio.isdk.appsite.cats.FWUpdate;
import jp.co.velralio.isdk.appsite.cats.FWUpdateCancel;
import jp.co.velralio.isdk.appsite.cats.FWUpdateCheck;
import jp.co.velralio.isdk.appsite.common.MachineInfo;
import jp.co.velralio.isdk.appsite.discovery.DiscoveryEndPoint;
import jp.co.velralio.isdk.appsite.fragment.AgreementFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateCancelConfirmFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateCancelFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateConfirmFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateScheduleConfirmFragment;
import jp.co.velralio.isdk.appsite.fragment.FwUpdateScheduleFragment;
import jp.co.velralio.isdk.appsite.fragment.RegionSettingFragment;
import jp.co.velralio.isdk.appsite.fragment.RegionSettingModifyFragment;
import jp.co.velralio.isdk.appsite.fragment.SplashScreenFragment;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;

/**
 * Start activity. Launched with appsite://launch?fragment=NAME it shows that fragment; launched
 * plainly it runs the first-start wizard, or opens the AppSite top page once the terms are agreed.
 * Network calls and waits run off the main thread.
 */
public class MainActivity extends FragmentActivity implements
        SplashScreenFragment.OnSplashScreenClickListener,
        AgreementFragment.OnOkBtnClickListener,
        RegionSettingFragment.OnDealerCodeInputErrorListener,
        RegionSettingModifyFragment.OnDealerCodeInputErrorListener,
        FwUpdateConfirmFragment.OnFwUpdateClickListener,
        FwUpdateScheduleFragment.OnFwUpdateScheduleClickListener,
        FwUpdateCancelFragment.OnFwUpdateCancelClickListener {

    private static final String TAG = "AppSite";

    /** Suffix of the latest version text when the firmware state could not be read. */
    private static final String SKIP_FW = "_noZoo";

    /**
     * Set on every onCreate before the saved-state return, so callbacks after a restore still have
     * it; it holds the address, version text, start time and codes that the screens share.
     */
    private AppSiteApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mApp = (AppSiteApplication) getApplication();
        // On recreation the fragment manager restores the shown fragment itself; going on would
        // add a second one and rerun the firmware read.
        if (savedInstanceState != null) {
            return;
        }

        Uri uri = getIntent().getData();
        // Only a data URI with a fragment parameter takes the first branch; a plain launcher
        // intent has no data, so name stays null.
        String name = (uri == null) ? null : uri.getQueryParameter("fragment");
        if (name != null) {
            try {
                // The name is appended to the fragment package as a simple class name and doubles
                // as the tag, so fragment=NoticeSettingFragment gives
                // jp.co.velralio.isdk.appsite.fragment.NoticeSettingFragment; the class needs a
                // public no-argument constructor and must be a support Fragment.
                Fragment fragment = (Fragment) Class.forName(
                        "jp.co.velralio.isdk.appsite.fragment." + name).newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, name).commit();
            } catch (Exception e) {
                // Any lookup, instantiation or cast failure ends the activity instead of leaving
                // an empty container.
                Log.e(TAG, "no fragment [" + name + "]: " + e);
                finish();
            }
        } else if (mApp.getAgreed()) {
            openTopPage();
        } else {
            // The SYS-GW calls are network work, so they run here, and the splash is only added
            // after they return, so the splash click sees the version text already set.
            new Thread("FirmwareState") {
                @Override
                public void run() {
                    readFirmwareState();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new SplashScreenFragment(), "SplashScreen").commit();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Reads the firmware state from the device's SYS-GW service into the application.
     */
    private void readFirmwareState() {
        // The address is fixed to the local host before any call; the later update, schedule and
        // cancel calls read it back from mApp.
        mApp.setIpAddr("127.0.0.1");
        String ip = mApp.getIpAddr();
        FWGetSsdkVersion current = new FWGetSsdkVersion();
        FWGetLatestSsdkVersion latest = new FWGetLatestSsdkVersion();
        // Both reads must succeed, and && skips the latest-version read when the current one
        // fails. With current 2.0 and latest 2.1 the text becomes "2.1" and the updated flag
        // false; with 2.1 and 2.1 the flag is true.
        if (current.fwGetSsdkVersion(ip) && latest.fwLatestGetSsdkVersion(ip)) {
            mApp.setLatestSsdkVer(String.valueOf(latest.getLatestSsdkVer()));
            mApp.setFwUpdated(current.getSsdkVer() >= latest.getLatestSsdkVer());
        } else {
            // On failure the suffix marks the text, and onSplashScreenClicked tests for it with
            // endsWith; the number part is whatever latest holds after its call.
            mApp.setLatestSsdkVer(latest.getLatestSsdkVer() + SKIP_FW);
        }
        FWUpdateCheck check = new FWUpdateCheck();
        // The start time is only stored when the check succeeds; otherwise any earlier value in
        // mApp stays.
        if (check.fwUpdateCheck(ip)) {
            mApp.setFwUpdateStartTime(check.getStartDate());
        }
    }

    @Override
    public void onSplashScreenClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Putting the splash on the back stack makes Back from the next screen return to it.
        ft.addToBackStack("SplashScreenFragment");
        if (!mApp.getLatestSsdkVer().endsWith(SKIP_FW)) {
            // an update is reserved
            ft.replace(R.id.container, new FwUpdateCancelFragment(), "FwUpdateCancel");
        } else {
            AppSiteSettings settings = AppSiteSettings.getInstance();
            // With no saved region the region screen comes first; otherwise the saved region and
            // dealer codes are copied into mApp, where openTopPage later reads them, and the
            // agreement screen is shown.
            if (TextUtils.isEmpty(settings.getRegionCode())) {
                ft.replace(R.id.container, new RegionSettingFragment(), "RegionSetting");
            } else {
                ft.replace(R.id.container, new AgreementFragment(), "Agreement");
                mApp.setRegionCode(settings.getRegionCode());
                mApp.setDealerCode(settings.getDealerCode());
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public void onFwUpdateClicked() {
        new Thread("FwUpdate") {
            @Override
            public void run() {
                // The immediate variant sends a start time of 0 together with the version text
                // read at start.
                final boolean ok = new FWUpdate().fwUpdate(mApp.getIpAddr(),
                        CatsDefine.GW_SYS_PULL_FW_UPDATE_EXEC_NOW, 0, mApp.getLatestSsdkVer());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (ok) {
                            // the device updates its firmware and restarts
                            finish();
                        } else {
                            showMessage(R.string.Zoo_Chth_Dev_01_00009);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onFwUpdateScheduleClicked() {
        new Thread("FwUpdateSchedule") {
            @Override
            public void run() {
                // Calendar milliseconds are divided by 1000 to send seconds, so a start time of
                // 7200000 ms goes out as 7200.
                final boolean ok = new FWUpdate().fwUpdate(mApp.getIpAddr(), CatsDefine.GW_SYS_PULL_FW_UPDATE_OK,
                        mApp.getFwUpdateStartTime().getTimeInMillis() / 1000, mApp.getLatestSsdkVer());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (ok) {
                            showNext(new FwUpdateScheduleConfirmFragment());
                        } else {
                            // A refused reservation clears the start time, so mApp does not keep a
                            // time the device never accepted.
                            mApp.setFwUpdateStartTime(null);
                            showMessage(R.string.Zoo_Chth_Dev_01_00011);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onFwUpdateCancelClicked() {
        new Thread("FwUpdateCancel") {
            @Override
            public void run() {
                final boolean ok = new FWUpdateCancel().fwUpdateCancel(mApp.getIpAddr());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (ok) {
                            // Clearing the start time keeps mApp in step with the device after a
                            // successful cancel; on failure the time is kept and the cancel screen
                            // stays.
                            mApp.setFwUpdateStartTime(null);
                            showNext(new FwUpdateCancelConfirmFragment());
                        } else {
                            showMessage(R.string.msg_fw_update_cancel_failed);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDealerCodeInputError() {
        showMessage(R.string.Zoo_Chth_Dev_01_00031);
    }

    @Override
    public void onAgreementOkClicked() {
        // The flag is set before the page opens, so the next plain launch skips the wizard.
        mApp.setAgreed(true);
        openTopPage();
    }

    /**
     * Opens the AppSite top page that discovery finds for this device, region and dealer, then
     * finishes.
     */
    private void openTopPage() {
        new Thread("TopPage") {
            @Override
            public void run() {
                String serial = MachineInfo.obtainSerialNumber(MainActivity.this);
                final DiscoveryEndPoint discovery = new DiscoveryEndPoint();
                final boolean found = discovery.discoveryEndPoint(serial, mApp.getRegionCode(), mApp.getDealerCode());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (found) {
                            // Only the first end point is opened; when discovery fails nothing is
                            // started, but the activity finishes in both cases.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(discovery.getEndPoints().get(0))));
                        }
                        finish();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // A current fragment with a public no-argument onBackPressed handles Back itself. A null
        // fragment, a missing method or an exception thrown inside that method all land in the
        // catch, which falls back to the default back-stack pop.
        Fragment fragment = mApp.getCurrentFragment();
        try {
            fragment.getClass().getMethod("onBackPressed").invoke(fragment);
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    private void showNext(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A null back-stack name still lets Back return to the screen shown before.
        ft.addToBackStack(null);
        ft.replace(R.id.container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    private void showMessage(int resId) {
        // The button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(resId).setPositiveButton(R.string.Zoo_Chth_Dev_01_00016, null).show();
    }
}
