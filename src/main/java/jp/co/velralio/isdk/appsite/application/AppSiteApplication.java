/*
 * Application subclass that holds process-wide state for the app. onCreate reads the integer
 * productId from the manifest meta-data into a static field, initializes AppSiteSettings with the
 * application context and opens the private preferences file. The agreement flag, region code and
 * dealer code are persisted in that file, while the other values live only in memory for the life
 * of the process. The preference accessors dereference mPrefs, so they work only after onCreate
 * has run.
 */
package jp.co.velralio.isdk.appsite.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Calendar;

import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;

public class AppSiteApplication extends Application {
	public static final String TAG = "AppSite";

	public static final int AUTO_UPDATE_TIME_RANGE = 4;

	public static final String SHARED_PREFERENCE = "jp.co.velralio.isdk.appsite_preferences";

	public static final String AGREEMENT_URL = "https://download.vendor.example/information/appmarket/terms_of_service.html";

	/**
	 * Static so getProductId can be called without an Application instance; it stays null until
	 * onCreate runs.
	 */
	private static String mProductId = null;

	private Fragment mCurrentFragment = null;
	private String mIpAddr = "";
	private boolean mSettingAdminAuth = true;
	private Calendar mFwUpdateStartTime;
	private String mLatestSsdkVer;
	private Boolean mFwUpdated = false;
	private SharedPreferences mPrefs;

	private String destination = "";

	@Override
	public void onCreate() {
		Log.d(TAG, "[Application]onCreate");
		super.onCreate();
		// set product id
		try {
			/*
			 * Get device product id from meta-data.
			 */
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// The int is turned into text, so a missing productId entry yields "0", whereas an
			// unknown package yields the empty string below.
			mProductId = String.valueOf(appInfo.metaData.getInt("productId", 0));
		} catch (PackageManager.NameNotFoundException e) {
			mProductId = "";
		}

		AppSiteSettings.initialize(getApplicationContext());

		mPrefs = getSharedPreferences(SHARED_PREFERENCE, MODE_PRIVATE);
	}

	public static String getProductId() {
		return mProductId;
	}

	public void setCurrentFragment(Fragment currentFragment) {
		mCurrentFragment = currentFragment;
	}

	public Fragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public void setIpAddr(String ipAddr) {
		mIpAddr = ipAddr;
	}

	public String getIpAddr() {
		return mIpAddr;
	}

	public void setSettingAdminAuth(boolean settingAdminAuth) {
		mSettingAdminAuth = settingAdminAuth;
	}

	public boolean getSettingAdminAuth() {
		return mSettingAdminAuth;
	}

	public void setFwUpdateStartTime(Calendar fwUpdateStartTime) {
		mFwUpdateStartTime = fwUpdateStartTime;
	}

	public Calendar getFwUpdateStartTime() {
		return mFwUpdateStartTime;
	}

	public void setLatestSsdkVer(String latestSsdkVer) {
		mLatestSsdkVer = latestSsdkVer;
	}

	public String getLatestSsdkVer() {
		return mLatestSsdkVer;
	}

	public void setFwUpdated(boolean fwUpdated) {
		mFwUpdated = fwUpdated;
	}

	public boolean getFwUpdated() {
		return mFwUpdated;
	}

	public void setAgreed(boolean agreed) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("agreed", agreed);
		// commit writes synchronously, so the flag is stored before this returns;
		// UpdateCheckAlarmReceiver reads the same "agreed" key from the same file.
		editor.commit();
	}

	public boolean getAgreed() {
		return mPrefs.getBoolean("agreed", false);
	}
	
	public void setRegionCode(String value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("region_code_app", value);
		editor.commit();
	}
	
	public String getRegionCode() {
		// A stored region code wins; otherwise the value given to setDestination is returned, or
		// the empty string if it was never called.
		return mPrefs.getString("region_code_app", destination);
	}
	
	public void setDealerCode(String dealerCode) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("dealer_code_app", dealerCode);
		editor.commit();
	}
	
	public String getDealerCode() {
		return mPrefs.getString("dealer_code_app", "");
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

}
