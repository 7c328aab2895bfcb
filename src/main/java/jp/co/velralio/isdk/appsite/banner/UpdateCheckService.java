/*
 * Runs as a sticky background service that keeps a stored record of how many apps are new or
 * updated. It refreshes a banner message from that record, schedules the next check or auto-update
 * alarm, and asks an installer to auto-update apps at the configured hour. Each start command
 * carries a trigger name in the TRIGGER_ACTION extra, and onStartCommand hands it to a new thread
 * that dispatches to the matching handler while holding one static lock. Handlers read the
 * settings, then either reuse the stored record when it is fresh and not flagged for a forced
 * check, or download app information with up to five attempts and store a new record. After that
 * they broadcast the banner lines and, in most cases, reset the alarm by priority: auto-update
 * time, regular check, or none.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.common.MachineInfo;
import jp.co.velralio.isdk.appsite.common.PanelUtil;
import jp.co.velralio.isdk.appsite.discovery.DiscoveryApiAppsiteEndPoint;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings.NoticeSetting;

public class UpdateCheckService extends Service {
	
	private static final String TAG = "AppSite";
	
	/**
	 * Static, so handler threads from every start command, and from any service instance, run one
	 * at a time; a new trigger waits until the previous handler, including a download that may
	 * retry for minutes, has finished.
	 */
	private static final Object LOCK = new Object(); 

	/**
	 * These are values of the TRIGGER_ACTION extra, not Intent actions; onStartCommand compares
	 * the extra against them and against the platform locale-changed and package-changed action
	 * strings.
	 */
	public static final String TRIGGER_ACTION_NOTICE_SETTING_CHANGED = "jp.co.velralio.isdk.appsite.NOTICE_SETTING_CHANGED";
	public static final String TRIGGER_ACTION_AUTO_UPDATE_SETTING_CHANGED = "jp.co.velralio.isdk.appsite.AUTO_UPDATE_SETTING_CHANGED";
	public static final String TRIGGER_ACTION_TOP_MFPICON_REGISTED = "com.android.launcher.action.TOP_MFPICON_REGISTED";
	public static final String TRIGGER_ACTION_NOTIFY_WAKEUP_TIME = "jp.co.velralio.isdk.sdkservice.system.PowerMode.NOTIFY_WAKEUP_TIME";
	public static final String TRIGGER_ACTION_AUTO_UPDATE_RESULT = "jp.co.velralio.advop.installer.AUTO_UPDATE_RESULT";
	public static final String TRIGGER_ACTION_NOTIFY_APP_STATUS_CHANGED = "jp.co.velralio.advop.installer.NOTIFY_APPLICATION_STATUS_CHANGED";
	public static final String TRIGGER_ACTION_REMOVE_NEW_CONFIRM = "jp.co.velralio.isdk.appsite.REMOVE_NEW_CONFIRM";
	public static final String TRIGGER_ACTION_PACKAGE_CHANGED = "android.intent.action.PACKAGE_CHANGED";
	public static final String TRIGGER_ACTION_APPSITE_CONFIG_CHANGED = "jp.co.velralio.isdk.appsite.APPSITE_CONFIG_CHANGED";
	
	/**
	 * Extra key whose string value selects the handler; relayIntent removes it before forwarding
	 * the remaining extras.
	 */
	public static final String KEY_TRIGGER_ACTION = "TRIGGER_ACTION";
	

	/**
	 * Extras of the app-status and remove-new-confirm triggers: reboot is an int where any
	 * non-zero value means the system will restart, and product_id is a string list.
	 */
	public static final String KEY_EXTRA_APP_STATUS_ACTION = "action";
	public static final String KEY_EXTRA_APP_STATUS_REBOOT = "reboot";
	public static final String KEY_EXTRA_APP_STATUS_PRODUCT_ID = "product_id";
	public static final String KEY_EXTRA_REMOVE_NEW_CONFIRM = "remove_new_confirm";

	/**
	 * Extras of the auto-update result: a serializable map from product id to an int result code,
	 * where 0 is success, plus an int reboot flag.
	 */
	public static final String KEY_EXTRA_AUTO_UPDATE_RESULT = "updateResult";
	public static final String KEY_EXTRA_AUTO_UPDATE_RESULT_REBOOT = "reboot";
	
	/**
	 * Created in onCreate and set to null in onDestroy; exposed through getInstallerManager for
	 * blocking app-info queries.
	 */
	private InstallerManager installerManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding returns no interface.
		return null;
	}
	
	@Override
	public void onCreate() {
		// Both helpers must be ready before any handler thread runs, because handlers load and
		// store the record through the manager singleton.
		Log.i(TAG, "UpdateCheckService created.");
		
		// 保持情報(UpdateCheckRecord)の保存/読み込み用オブジェクトの初期化
		UpdateCheckRecordManager.getInstance().init(this);
		
		// Installerとの連携処理の初期化
		installerManager = new InstallerManager();
		installerManager.init(this);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent after it is killed;
		// such a restart only logs and does no work.
		if (intent == null) {
			Log.w(TAG, "no intent.");
			return START_STICKY;
		}
		
		// A missing extra yields null, which matches no branch below, so the thread ends without
		// doing anything.
		final String action = intent.getStringExtra(KEY_TRIGGER_ACTION);
		
		Log.i(TAG, "UpdateCheckService onStartCommand(" + action + ")");

		// Work runs off the main thread because handlers may block for minutes on downloads and
		// retries; the thread name carries the trigger so log lines can be traced.
		Thread thread = new Thread("UpdateCheckService(" + action + ")") {
			@Override
			public void run() {
				// Serializes handlers so that loading, changing and storing the record never
				// interleave between two triggers.
				synchronized (LOCK) {
					Log.i(TAG, "Start thread: " + getName());
					try {
						// 保持情報(UpdateCheckRecord)の保存/読み込み用オブジェクトを取得する
						UpdateCheckRecordManager manager = UpdateCheckRecordManager.getInstance();

						// 自動更新の設定が変更された場合
						if (TRIGGER_ACTION_AUTO_UPDATE_SETTING_CHANGED.equals(action)) {
							handleAutoUpdateSettingChanged(manager, intent);
						// 通知先/通知する項目の設定が変更された場合
						} else if (TRIGGER_ACTION_NOTICE_SETTING_CHANGED.equals(action)) {
							handleNoticeSettingChanged(manager, intent);
						// 言語設定が変更された場合
						} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
							handleLocaleChanged(manager, intent);
						// パッケージが変更された場合
						} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
							handlePackageChanged(manager, intent);						
						// TOPメニューにアイコンが登録された場合
						} else if (TRIGGER_ACTION_TOP_MFPICON_REGISTED.equals(action)) {
							handleTopMfpIconRegisted(manager, intent);						
						// WAKEUP_TIMEの通知を受けた場合
						} else if (TRIGGER_ACTION_NOTIFY_WAKEUP_TIME.equals(action)) {
							handleWakeupTime(manager, intent);
						// アプリの自動更新が実行された場合
						} else if (TRIGGER_ACTION_AUTO_UPDATE_RESULT.equals(action)) {
							handleAutoUpdateResult(manager, intent);						
						// アプリケーションの状態が変更された場合
						} else if (TRIGGER_ACTION_NOTIFY_APP_STATUS_CHANGED.equals(action)) {
							handleAppStatusChanged(manager, intent);
						// AppSiteの設定が変更された場合
						} else if (TRIGGER_ACTION_APPSITE_CONFIG_CHANGED.equals(action)) {
							handleAppsiteConfigChanged(manager, intent);
						// アプリの「New」マーク削除要求
						} else if (TRIGGER_ACTION_REMOVE_NEW_CONFIRM.equals(action)) {
							handleRemoveNewConfirm(manager, intent);
						}
					} catch (Exception e) {
						// An exception from any handler is logged and dropped here, so later
						// triggers still get handled.
						Log.e(TAG, "UpdateCheckService Error: " + e.getClass().getName() + " - " + e.getMessage());
					}
				}
			}
		};
		thread.start();
		return START_STICKY;
	}
	
	/**
	 * Initializes the settings singleton on first use, so handlers work even when nothing else has
	 * set it up; getInstance is read again after initialize.
	 */
	private AppSiteSettings getAppSiteSettings() {
		AppSiteSettings appSiteSettings = AppSiteSettings.getInstance();
		if (appSiteSettings == null) {
			AppSiteSettings.initialize(getApplicationContext());
		}
		return AppSiteSettings.getInstance();
	}
	
	/**
	 * Only reschedules the alarm; the stored record and the banner are left untouched.
	 */
	private void handleAutoUpdateSettingChanged(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		boolean autoUpdate = settings.getAutoUpate();
		int autoUpdateTime = settings.getAutoUpdateTime();
		NoticeSetting notice = settings.getNoticeSetting();
		
		setNextAlarm(autoUpdate, autoUpdateTime, notice);
	}
	
	/**
	 * With any notice enabled, a fresh record only refreshes the banner inside getValidCache,
	 * while a stale, flagged or missing one triggers a download; with all notices off the banner
	 * gets an empty list. The alarm is reset only when auto-update is off, because with
	 * auto-update on setNextAlarm ignores the notice settings.
	 */
	private void handleNoticeSettingChanged(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		boolean autoUpdate = settings.getAutoUpate();
		int autoUpdateTime = settings.getAutoUpdateTime();
		NoticeSetting notice = settings.getNoticeSetting();

		// キャッシュの取得を試みる
		if (notice.isAnyNoticeEnabled()) {
			UpdateCheckRecord cache = getValidCache(manager, notice);
			if (cache == null) {
				// アプリ情報を再取得して内容を更新する
				storeLatestInfo(manager, false, null, notice);
			}
		} else {
			updateMessage(null, notice);
		}

		// 自動更新しない設定の場合はアラームを設定し直す
		if (!autoUpdate) {
			setNextAlarm(autoUpdate, autoUpdateTime, notice);
		}
	}
	
	/**
	 * Rebuilds the banner lines so the localized strings follow the new language; nothing is
	 * downloaded, and a missing record gives an empty list.
	 */
	private void handleLocaleChanged(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		NoticeSetting notice = settings.getNoticeSetting();
		
		UpdateCheckRecord cache = getCache(manager);
		
		// 更新時刻表示部分のメッセージを更新する
		updateMessage(cache, notice);
	}
	
	/**
	 * Flags the stored record for a forced check instead of downloading now, then requests a
	 * renewal alarm so that a later trigger downloads; if no record can be loaded, updateCache
	 * writes nothing.
	 */
	private void handlePackageChanged(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		boolean autoUpdate = settings.getAutoUpate();
		NoticeSetting notice = settings.getNoticeSetting();
		
		// キャッシュの強制チェックフラグを設定する
		updateCache(manager, null, null, null, Boolean.TRUE, null);
		
		// アプリ情報再取得のアラームを設定する
		if (autoUpdate || notice.isAnyNoticeEnabled()) {
			UpdateCheckAlarm.setRenewalAlarm(this);
		}
	}
	
	/**
	 * Same reuse-or-download step as for a notice change, except that the alarm is always reset
	 * afterwards.
	 */
	private void handleTopMfpIconRegisted(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		boolean autoUpdate = settings.getAutoUpate();
		int autoUpdateTime = settings.getAutoUpdateTime();
		NoticeSetting notice = settings.getNoticeSetting();

		// キャッシュの取得を試みる
		if (notice.isAnyNoticeEnabled()) {
			UpdateCheckRecord cache = getValidCache(manager, notice);
			if (cache == null) {
				// アプリ情報を再取得して内容を更新する
				storeLatestInfo(manager, false, null, notice);
			}
		}
		
		setNextAlarm(autoUpdate, autoUpdateTime, notice);
	}
	
	/**
	 * Runs at each wake-up notice: auto-updates when the time is inside the window and no
	 * auto-update happened in about the last 20 hours, otherwise falls back to the
	 * reuse-or-download step.
	 */
	private void handleWakeupTime(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		boolean autoUpdate = settings.getAutoUpate();
		int autoUpdateTime = settings.getAutoUpdateTime();
		NoticeSetting notice = settings.getNoticeSetting();
		
		// 自動更新が実行される場合
		boolean executeAutoUpdate = isAutoUpateExecuted(manager, autoUpdate, autoUpdateTime);
		// The download passes isAutoUpdating true and the current time, so the record stores this
		// as the last auto-update and is flagged for a forced check when updates exist; the
		// installer request follows so it uses the same downloaded list. A failed download returns
		// null and no request is sent.
		if (executeAutoUpdate) {
			// アプリ情報を強制的に再取得して内容を更新する
			UpdateInfo updateInfo = storeLatestInfo(manager, true, new Date(), notice);
			
			// 自動更新を実行する
			sendAutoUpdateRequest(updateInfo);
			
		// 自動更新が実行されない場合
		} else {
			// キャッシュの取得を試みる
			UpdateCheckRecord cache = getValidCache(manager, notice);
			// レコードの取得に失敗した場合
			if (cache == null) {
				// アプリ情報を再取得して内容を更新する
				storeLatestInfo(manager, false, null, notice);
			}
		}
		
		// Reset on both branches, so the next wake-up or check is always scheduled.
		setNextAlarm(autoUpdate, autoUpdateTime, notice);
	}
	
	/**
	 * A reboot means the system will restart, so the alarm is stopped and nothing is rescheduled.
	 * Otherwise, with at least one failed app the information is downloaded again with now as the
	 * last auto-update time; with none failed, the record is stamped as checked now, its updated
	 * count set to 0 and its forced-check flag cleared, avoiding a download. A null result map
	 * counts as zero failures.
	 */
	private void handleAutoUpdateResult(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		boolean autoUpdate = settings.getAutoUpate();
		int autoUpdateTime = settings.getAutoUpdateTime();
		NoticeSetting notice = settings.getNoticeSetting();
		
		// インテントを取り出す
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> updateResult = (HashMap<String, Integer>)intent.getSerializableExtra(KEY_EXTRA_AUTO_UPDATE_RESULT);
		int reboot = intent.getIntExtra(KEY_EXTRA_AUTO_UPDATE_RESULT_REBOOT, 0);
		
		// システムの再起動が行われる場合
		if (reboot != 0) {
			// 自動更新のアラームをキャンセルする
			UpdateCheckAlarm.stopAlarm(this);
			
		// システムの再起動が行われない場合
		} else {
			// 正常に自動更新が実行されたか判定する
			int autoUpdateFailedCount = getAutoUpdateFailedCount(updateResult);
			// 失敗したアプリが存在する場合
			if (autoUpdateFailedCount > 0) {
				// アプリ情報を再取得して内容を更新する
				storeLatestInfo(manager, false, new Date(), notice);
				
			// 失敗したアプリが存在しない場合
			} else {
				// キャッシュを更新する
				UpdateCheckRecord cache = updateCache(manager, new Date(), null, 0, Boolean.FALSE, null);
				// 更新時刻表示部分のメッセージを更新する
				updateMessage(cache, notice);
			}
			
			setNextAlarm(autoUpdate, autoUpdateTime, notice);
		}
	}
	
	/**
	 * Unless a reboot follows, a change in app status triggers a fresh download; this handler
	 * never reschedules the alarm.
	 */
	private void handleAppStatusChanged(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		NoticeSetting notice = settings.getNoticeSetting();

		// インテントを取り出す
		String action = intent.getStringExtra(KEY_EXTRA_APP_STATUS_ACTION);
		int reboot = intent.getIntExtra(KEY_EXTRA_APP_STATUS_REBOOT, 0);
		ArrayList<String> productId = intent.getStringArrayListExtra(KEY_EXTRA_APP_STATUS_PRODUCT_ID);
		
		Log.i(TAG, "AppStatusChanged(" + action + "): " + reboot + ", " + productId);

		// システムの再起動が行われる場合
		if (reboot != 0) {
			// 自動更新のアラームをキャンセルする
			UpdateCheckAlarm.stopAlarm(this);
			
		// システムの再起動が行われない場合
		} else {
			// アプリ情報を再取得して内容を更新する
			storeLatestInfo(manager, false, null, notice);
		}
	}
	
	/**
	 * Forwards the configuration intent to its target package first, then downloads again only
	 * when the forwarded action is the update-permission one; an error in that second step is
	 * logged and does not undo the relay.
	 */
	private void handleAppsiteConfigChanged(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		NoticeSetting notice = settings.getNoticeSetting();

		// インテントを中継する
		relayIntent(intent);
		
		try {
			// インテントを取り出す
			String action = intent.getStringExtra(KEY_EXTRA_APP_STATUS_ACTION);
			
			if ("jp.co.velralio.advop.installer.SET_UPDATE_ALLOWED".equals(action)) {
				Log.i(TAG, "Update permission changed. Renew applications' informaiton...");
				// アプリ情報を再取得して内容を更新する
				storeLatestInfo(manager, false, null, notice);
			}
        } catch (Exception e) {
        	Log.e(TAG, "Error in hadling APPSITE_CONFIG_CHANGED." + e.getClass().getCanonicalName() + ": " + e.getMessage());
        }
	}
	
	/**
	 * Adds the given product ids to the record's ignored list and refreshes the banner; the record
	 * is stored only when the ignored count differs after the additions.
	 */
	private void handleRemoveNewConfirm(UpdateCheckRecordManager manager, Intent intent) {
		// 通知先/通知する項目の設定情報を取得する
		AppSiteSettings settings = getAppSiteSettings();
		NoticeSetting notice = settings.getNoticeSetting();
		
		try {
	        ArrayList<String> productIdList = intent.getStringArrayListExtra(KEY_EXTRA_APP_STATUS_PRODUCT_ID);
	        // A missing flag defaults to true, so a request without it still removes the marks; an
	        // explicit false or a missing product list skips both the update and the banner
	        // refresh.
	        boolean removeNewConfirm = intent.getBooleanExtra(KEY_EXTRA_REMOVE_NEW_CONFIRM, true);
	        
	        // キャッシュ情報を取得する
	        UpdateCheckRecord cache = getCache(manager);
	        if (cache == null) {
	        	Log.e(TAG, "Failed to get cache");
	        	
	        } else if ((productIdList != null) && (removeNewConfirm == true)) {
	        	
                int ignoredNum = cache.getIgnoredAppNum();
                for (String productId: productIdList) {
                	cache.addIgnoredApp(productId);
                }
                
                if (cache.getIgnoredAppNum() != ignoredNum) {
                	manager.store(this, cache);	
                }
                
	        	updateMessage(cache, notice);
	        }
        } catch (Exception e) {
        	Log.e(TAG, "Error in hadling APPSITE_CONFIG_CHANGED." + e.getClass().getCanonicalName() + ": " + e.getMessage());
        }
	}
	
	/**
	 * Downloads app information, stores it as a new record and refreshes the banner, returning the
	 * downloaded info or null when the download gave up or any step threw. The previous record
	 * supplies the ignored list (an empty string when there is none) and, when autoUpdatingDate is
	 * null, the last auto-update time, so both survive the replacement. The panel stays locked for
	 * the whole step.
	 */
	private UpdateInfo storeLatestInfo(UpdateCheckRecordManager manager, boolean isAutoUpdating, Date autoUpdatingDate, NoticeSetting notice) {
		
		// A lock failure is only logged; the download goes ahead either way.
		try {
			// パネルをロックする
			boolean panelLock = PanelUtil.lockPanel(this, PanelUtil.PANEL_STATE_SLEEP);
			if (!panelLock) {
				Log.w(TAG, "Failed to lock the oeration panel. But try to retrive the latest information anyway...");
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to locke the oeration panel. " + e.getClass().getCanonicalName() + ": " + e.getMessage());
			// パネルロックができなくても処理を続行する
		}
		
		UpdateInfo updateInfo = null;
		
		try {
			// アプリ情報を再取得する
			UpdateInfoDownloader downloader = new UpdateInfoDownloader();
			// Blocks until the downloader succeeds or uses up its five attempts; in the latter
			// case updateInfo is null, storeCache stores nothing and the banner gets an empty
			// list.
			updateInfo = downloader.download();
			
			// 強制チェックを行うかを判定する(自動更新の対象アプリが存在する場合は強制チェックを行い、有効なキャッシュを使用しないようにする)
			boolean forcedCheck = false;
			// Only an auto-update run that found updated apps flags the new record, so the next
			// getValidCache treats it as stale and downloads again.
			if ((isAutoUpdating)
				&& (updateInfo != null) && (!updateInfo.getUpdatedApps().isEmpty())) {
				forcedCheck = true;
			}
			
			// (存在する場合は)既存データから最終自動更新日時と無視リストの情報を取得する
			UpdateCheckRecord cache = getCache(manager);
			
			// キャッシュ情報を保存する
			UpdateCheckRecord updateCheckRecord = storeCache(
					manager,
					updateInfo,
					forcedCheck,
					(((autoUpdatingDate == null) && (cache != null)) ? cache.getLastAutoUpdate() : autoUpdatingDate),
					(cache == null) ? "" : cache.getIgnoredAppList());
			
			// 更新時刻表示部分のメッセージを更新する
			updateMessage(updateCheckRecord, notice);
			
		} catch (Exception e) {
			Log.e(TAG, "Failed to get/store the latest information. " + e.getClass().getCanonicalName() + ": " + e.getMessage());
			return null;
		} finally {
			// Runs on success, on failure and on the early null return alike, and also when
			// locking had failed.
			PanelUtil.unlockPanel(this, PanelUtil.PANEL_STATE_SLEEP);
		}
		
		return updateInfo;
	}
	
	/**
	 * Returns the stored record only when it is not flagged for a forced check and was checked
	 * less than 20 hours ago, refreshing the banner from it in that case. Every other path returns
	 * null, which callers take as the cue to download. getCache already turns load failures into
	 * null, so this catch handles errors in the checks or the banner update and sends an empty
	 * banner.
	 */
	private UpdateCheckRecord getValidCache(UpdateCheckRecordManager manager, NoticeSetting notice) {
		try {
			// キャッシュ情報を取得する
			UpdateCheckRecord cache = getCache(manager);
			
			// レコードの取得に成功した場合
			if (cache != null) {
				// 更新情報をチェックした日付が当日かを判定する
				boolean isCheckedToday = isAlmostToday(cache.getCheckDate());
				
				// 強制的にキャッシュを無効扱いとするかを判定する
				boolean isForcedCheck = cache.getForcedCheck();
				
				// 強制チェックを行う場合
				if (isForcedCheck) {
					Log.i(TAG, "Forced check will be executed. No matter how the cached data is fresh...");
					
				} else {
					// 当日の確認の場合
					if (isCheckedToday) {
						Log.i(TAG, "Cached data is not so old: " + getDateFormat(cache.getCheckDate()));
						
						// 更新時刻表示部分のメッセージを更新する
						updateMessage(cache, notice);
						
						// キャッシュを返す
						return cache;
						
					// 更新情報のチェック日付が一定時刻を過ぎている場合
					} else {
						Log.i(TAG, "Cached data is too old: " + getDateFormat(cache.getCheckDate()));
					}
				}
			}
			
			// 有効なキャッシュがない場合はnullを返す
		} catch (Exception e) {
			// キャッシュの取得に失敗した場合
			updateMessage(null, notice);
		}
		
		return null;
	}
	
	/**
	 * Turns any load failure into null, so callers cannot tell a missing record from an unreadable
	 * one.
	 */
	private UpdateCheckRecord getCache(UpdateCheckRecordManager manager) {
		UpdateCheckRecord updateCheckRecord = null;
		
		try {
			updateCheckRecord = manager.load(this);
		} catch (Exception e) {
		}
		
		return updateCheckRecord;
	}
	
	/**
	 * Builds a record stamped with the current time; its counts are distinct service classes, not
	 * products, and the created product ids are attached. A store failure is swallowed, but the
	 * record is still returned so the banner shows the download. With null info nothing is built
	 * and null is returned.
	 */
	private UpdateCheckRecord storeCache(UpdateCheckRecordManager manager, UpdateInfo updateInfo, boolean forcedCheck, Date lastAutoUpdate, String ignoredAppList) {
		UpdateCheckRecord updateCheckRecord = null;
		
		// アプリ情報が取得できた場合
		if (updateInfo != null) {
			
			List<ProductInfo> createdApps = updateInfo.getCreatedApps();
			
			// アプリケーション数を数える
			int createdNum = getServiceCount(createdApps);
			int updatedNum = getServiceCount(updateInfo.getUpdatedApps());
			
			// キャッシュ情報を作成し、最終実行時間/無視リストを既存データから引き継ぐ
			updateCheckRecord = new UpdateCheckRecord(new Date(), createdNum, updatedNum, forcedCheck, lastAutoUpdate, ignoredAppList);
			Log.i(TAG, "app info downloaded. new:" + createdNum + ", update:" + updatedNum);

			// 新規アプリ情報を設定
			List<String> createdProductIds = getProductIdList(createdApps);
			updateCheckRecord.setCreatedAppList(createdProductIds);
			
			// 更新情報を保存
			try {
				manager.store(this, updateCheckRecord);
			} catch (Exception e) {
			}
		}
		
		return updateCheckRecord;
	}

	/**
	 * Partial update of the stored record: each null argument leaves that field unchanged. If no
	 * record can be loaded, nothing is written and null is returned, so a following updateMessage
	 * sends an empty list.
	 */
	private UpdateCheckRecord updateCache(UpdateCheckRecordManager manager, Date checkDate, Integer createdNum, Integer updatedNum, Boolean forcedCheck, Date lastAutoUpdate) {
		UpdateCheckRecord updateCheckRecord = null;

		try {
			updateCheckRecord = manager.load(this);
		} catch (Exception e) {
		} 

		if (updateCheckRecord != null) {
			if (checkDate != null) {
				updateCheckRecord.setCheckDate(checkDate);
			}
			if (createdNum != null) {
				updateCheckRecord.setCreatedNum(createdNum);
			}
			if (updatedNum != null) {
				updateCheckRecord.setUpdatedNum(updatedNum);
			}
			if (forcedCheck != null) {
				updateCheckRecord.setForcedCheck(forcedCheck);
			}
			if (lastAutoUpdate != null) {
				updateCheckRecord.setLastAutoUpdate(lastAutoUpdate);
			}
			try {
				manager.store(this, updateCheckRecord);
				Log.i(TAG, "Updated cache(" + checkDate + ", " + createdNum + ", " + updatedNum + ", " + forcedCheck + ", " + lastAutoUpdate + ")");
			} catch (Exception e) {
				Log.e(TAG, "Failed to update cache... " + e.getClass().getName() + ": " + e.getMessage());
			}
		}
		return updateCheckRecord;
	}
	
	/**
	 * Counts entries whose result is null or non-zero. Example: {a=0, b=3, c=null} gives 2. A null
	 * map gives 0, which the caller treats as full success.
	 */
	private int getAutoUpdateFailedCount(HashMap<String, Integer> updateResult) {
		// 正常に自動更新が実行されたか判定する(失敗したアプリが存在するか)
		int autoUpdateFailedCount = 0;
		if (updateResult != null) {
			Iterator<Map.Entry<String, Integer>> iter = updateResult.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,Integer> entry = iter.next();
				String productId = entry.getKey();
				Integer result = entry.getValue();

				if ((result == null) || (result != 0)) {
					Log.w(TAG, "Auto update[" + productId + "] failed: " + result);
					autoUpdateFailedCount++;
				} else {
					Log.i(TAG, "Auto update[" + productId + "] succeeded");
				}
			}
		}
		return autoUpdateFailedCount;
	}
	
	/**
	 * Picks one alarm by priority: with auto-update on, the auto-update alarm at autoUpdateTime
	 * wins even if every notice is off; otherwise any enabled notice needs the regular check
	 * alarm; with neither, the alarm is stopped.
	 */
	private void setNextAlarm(boolean autoUpdate, int autoUpdateTime, NoticeSetting notice) {
		// 次回の自動更新実行タイミングを設定する
		if (autoUpdate) {
			UpdateCheckAlarm.setAutoUpdateAlarm(this, autoUpdateTime);
		// 更新通知が有効の場合はアプリ情報の再取得要求タイミングを設定する
		} else if (notice.isAnyNoticeEnabled()) {
			// アプリ情報取得の要求タイミングを設定する
			UpdateCheckAlarm.setRegularAlarm(this);
		// 通知先が設定されていない(全OFF)場合は自動実行ALARMが不要なので解除する
		} else {
			UpdateCheckAlarm.stopAlarm(this);
		}
	}
	
	@Override
    public void onDestroy() {
		// 保持情報の保存管理オブジェクトを終了する
		UpdateCheckRecordManager.getInstance().terminate(this);
		
		// Installerとの連携処理を終了する
		if (installerManager != null) {
			installerManager.terminate(this);
		}
		// After this, getInstallerManager returns null.
		installerManager = null;
		
		Log.i(TAG, "UpdateCheckService destroyed.");
    }

	/**
	 * Counts distinct non-empty service class names, so products sharing one class count once.
	 * Example: classes A, A, B and an empty string give 2; a null list gives 0.
	 */
	private int getServiceCount(List<ProductInfo> productInfoList) {

		ArrayList<String> serviceClassList = new ArrayList<String>();

		// 対象のサービス名を取得する。
		// ※同じサービス(クラス)名が含まれた場合は1件のみカウントする。
		if (productInfoList != null) {
			for (ProductInfo productInfo : productInfoList) {
				String serviceClass = productInfo.getServiceClass();
				if (!("".equals(serviceClass)) && !(serviceClassList.contains(serviceClass))) {
					serviceClassList.add(serviceClass);
				}
			}
		}
		return serviceClassList.size();
	}

	/**
	 * Collects product ids in first-seen order, dropping empty strings and duplicates; a null list
	 * yields an empty list.
	 */
	private List<String> getProductIdList(List<ProductInfo> productInfoList) {

		List<String> productIdList = new ArrayList<String>();

		// 対象のProductId名を取得する。
		// ※同じProductId名が含まれた場合は1件のみカウントする。
		if (productInfoList != null) {
			for (ProductInfo productInfo: productInfoList) {
				String productId = productInfo.getProductId();
				if (!("".equals(productId)) && !(productIdList.contains(productId))) {
					productIdList.add(productId);
				}
			}
		}

		return productIdList;
	}

	public InstallerManager getInstallerManager() {
		return installerManager;
	}
	
	/*
	 * Banner Applicationの更新時刻表示部分の更新メッセージを更新
	 */
	private void updateMessage(UpdateCheckRecord cache, NoticeSetting notice) {
		// Builds at most two lines, one for new apps and one for updated apps, each added only
		// when its notice is enabled and its count is above zero. With a null record or both
		// notices off the list is empty, and it is still broadcast, so an empty list is sent
		// rather than nothing.
		ArrayList<String> message = new ArrayList<String>();

		// アプリ更新通知時刻の表示用Date
		String dateForDisp = "";

		// 新規マークありにするアプリが存在する
		int createdNum = 0;
		if (notice.getNotifyCreated() && (cache != null)) {
			// The new-app line uses the display variant of the created count, while the updated
			// line below uses the plain updated count.
			createdNum = cache.getCreatedNumDisp();
			if (createdNum > 0) {
				// dateForDisp is empty, so each line is just the localized string.
				String info = dateForDisp + this.getString(R.string.Zoo_Chth_Dev_01_00053);
				message.add(info);
			}
		}

		// 更新マークありにするアプリが存在する
		int updatedNum = 0;
		if (notice.getNotifyUpdated() && (cache != null)) {
			updatedNum = cache.getUpdatedNum();
			if (updatedNum > 0) {
				String info = dateForDisp + this.getString(R.string.Zoo_Chth_Dev_01_00054);
				message.add(info);
			}
		}
		updateAppMessage(this, message);
	}
	
	private String getDateFormat(Date date) {
		// The month is padded to two digits but the day is not; the US locale keeps the digits
		// ASCII regardless of the device language.
		return new SimpleDateFormat("MM.d HH:mm", Locale.US).format(date);
	}
	
	//---------------------------------------------------------------------------
	// バナー表示通知。
	private void updateAppMessage(Context context, ArrayList<String> updateInfo) {
		// Sent without a target package; receivers of this action get this app's package name and
		// the full line list, empty lists included.
		Intent intent = new Intent("jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE");
		intent.putExtra("package_name", context.getApplicationContext().getPackageName());
		intent.putStringArrayListExtra("message", updateInfo);
		context.sendBroadcast(intent);
		Log.i(TAG, "send [" + intent.getAction() + "] " + updateInfo.size() + " messages.");
	}
	
	/**
	 * True only when auto-update is enabled, the current time lies inside the window from
	 * isAutoUpdateTime, and the last auto-update is at least 20 hours old or absent; a missing
	 * record also counts as due.
	 */
	private boolean isAutoUpateExecuted(UpdateCheckRecordManager manager, boolean autoUpdate, int autoUpdateTime) {
		
		boolean executed = false;
		
		if (!autoUpdate) {
			Log.i(TAG, "Auto update is disabled. Skipping auto update...");
			
		} else if (!isAutoUpdateTime(autoUpdateTime)) {
			Log.i(TAG, "Auto update time is [" + getTimeString(autoUpdateTime, 0) + "-" + getTimeString(autoUpdateTime + 1, 45) + "]. Skipping auto update...");
			
		} else {
			UpdateCheckRecord cache = getCache(manager);
			if (cache != null) {
				if (isAlmostToday(cache.getLastAutoUpdate())) {
					Log.i(TAG, "Last auto update is too recent [" + cache.getLastAutoUpdate() + "]. Skipping auto update...");
				} else {
					Log.i(TAG, "Last auto update is not so recent [" + cache.getLastAutoUpdate() + "]. Executing auto update...");
					executed = true;
				}
			} else {
				Log.i(TAG, "Cache data not found. Executing auto update...");
				executed = true;
			}
		}
		
		return executed;
	}
	
	/**
	 * Compares whole hours elapsed, truncated: 19 h 59 min gives 19 and returns true, while
	 * exactly 20 h gives 20 and returns false. A future date gives a difference below 20 and also
	 * returns true; null returns false.
	 */
	private boolean isAlmostToday(Date date) {
		boolean alomostToday = false;
		if (date != null) {
			long now = new Date().getTime();
			long checkDate = date.getTime();
			
			long dif = ((now - checkDate) / 1000 / 60 / 60);
			
			Log.d(TAG, "The date is [" + dif + "] hours ago.");
			if (dif < 20) {
				alomostToday = true;
			}
		}
		return alomostToday;
	}
	
	/**
	 * Works on a shifted day running from 04:00 to 27:59 so that a window can cross midnight. A
	 * start hour below 4 moves to 24-27 and so does a current hour below 4; when the start was
	 * moved, a current hour still below 24 gets another 24. Example: start 2 becomes 26; at 01:30
	 * the hour becomes 25, before the window; at 10:00 it becomes 34.
	 */
	private boolean isAutoUpdateTime(int autoUpdateTime) {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		
		// 0時～3時台は前日からの続きとして24を加えた時刻で比較する
		if (autoUpdateTime < 4) {
			autoUpdateTime += 24;
		}
		int autoUpdateTimeEnd = autoUpdateTime + AppSiteApplication.AUTO_UPDATE_TIME_RANGE;

		if (hour < 4) {
			hour += 24;
		}
		if ((autoUpdateTime >= 24) && (hour < 24)) {
			hour += 24;
		}
		
		Log.i(TAG, "Auto update time is [" + getTimeString(autoUpdateTime, 0) + "-" + getTimeString(autoUpdateTimeEnd - 1, 45)
				+ "]. Current time is [" + getTimeString(hour, min) + "].");
		
		// Inside when the hour is from the start up to before the last hour, or is the last hour
		// (end minus 1) at minute 47 or earlier. Example, if the range made the end 24 with start
		// 22: 22:59 and 23:47 are inside, 23:48 is not.
		if (((hour >= autoUpdateTime) && (hour < autoUpdateTimeEnd - 1))
				|| ((hour == autoUpdateTimeEnd - 1) && (min <= 47))) {
			return true;
		}
		return false;
	}
	
	private String getTimeString(int hour, int minute) {
		// Zero-pads to two digits; shifted hours above 23 print as they are, such as 26:00.
		return String.format("%02d:%02d", hour,minute);
	}

	/**
	 * Sends one broadcast with the product ids split into native and hybrid lists, each in the
	 * order the downloaded info gives; nothing is sent when the download failed.
	 */
	private void sendAutoUpdateRequest(UpdateInfo updateInfo) {
		if (updateInfo != null) {
			List<ProductInfo> nativeProductList = updateInfo.getUpdatedNativeApps();
			List<ProductInfo> hybridProductList = updateInfo.getUpdatedHybridApps();
			
			ArrayList<String> nativeProductId = new ArrayList<String>();
			for (Iterator<ProductInfo> i = nativeProductList.iterator(); i.hasNext(); ) {
				ProductInfo productInfo = i.next();
				nativeProductId.add(productInfo.getProductId());
			}
			
			ArrayList<String> hybridProductId = new ArrayList<String>();
			for (Iterator<ProductInfo> i = hybridProductList.iterator(); i.hasNext(); ) {
				ProductInfo productInfo = i.next();
				hybridProductId.add(productInfo.getProductId());
			}
			
			Log.i(TAG, "Send auto update request for native app:" + nativeProductId);
			Log.i(TAG, "Send auto update request for hybrid app:" + hybridProductId);

			try {
				Intent intent = new Intent("jp.co.velralio.advop.installer.AUTO_UPDATE");
				intent.putStringArrayListExtra("product_id_native", nativeProductId);
				intent.putStringArrayListExtra("product_id_hybrid", hybridProductId);
				super.sendBroadcast(intent); 
	        } catch (Exception e) {
	        	Log.e(TAG, "Failed to send auto update request for " + nativeProductId + hybridProductId + ". " + e.getClass().getCanonicalName() + ": " + e.getMessage());
	        }
		}
	}
	
	/**
	 * Rebuilds the incoming intent as a broadcast whose action comes from the action extra and
	 * which is limited to the package in the target extra. Every extra except TRIGGER_ACTION is
	 * copied, target and action included; only String, Boolean, Integer, Double and ArrayList
	 * values are carried, lists as string lists, and any other type is logged and left out.
	 */
	private void relayIntent(Intent org) {
		if (org != null) {
			try {
				final String KEY_TARGET = "target";
				final String KEY_ACTION = "action";

				String target = org.getStringExtra(KEY_TARGET);
				String action = org.getStringExtra(KEY_ACTION);
				
				Bundle extra = org.getExtras();
				
				extra.remove(UpdateCheckService.KEY_TRIGGER_ACTION);
				if (extra != null) {
					Intent intent = new Intent(action);
	
					Set<String> keys = extra.keySet();
					Iterator<String> iterator = keys.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						Object value = extra.get(key);		
						if (value instanceof String) {
							intent.putExtra(key, extra.getString(key));
						} else if (value instanceof Boolean) {
							intent.putExtra(key, extra.getBoolean(key));
						} else if (value instanceof Integer) {
							intent.putExtra(key, extra.getInt(key));
						} else if (value instanceof Double) {
							intent.putExtra(key, extra.getDouble(key));
						} else if (value instanceof ArrayList) {
							intent.putExtra(key, extra.getStringArrayList(key));
	
						} else {
							Log.w(TAG, "Unknown class: " + value.getClass().getName());
						}
					}
					intent.setPackage(target);
					super.sendBroadcast(intent); 
	
					Log.i(TAG, "Intent(" + action + ") has been sent to " + target);
					// Debug dump of the extras that were actually sent.
					if (intent.getExtras() != null) {
						Set<String> keyset = intent.getExtras().keySet();
						Iterator<String> iter = keyset.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							Object obj = intent.getExtras().get(key);
							Log.d(TAG, key + ": " + obj);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to relay an Intent." + e.getClass().getCanonicalName() + ": " + e.getMessage());
			}
		}
	}
	
	public static final boolean DEBUG_LOCAL_MODE = false;
	
	/**
	 * Turns a retrying background fetch into a blocking call. download starts the first attempt at
	 * once; each attempt runs getInfo on its own thread, and a failure schedules the next attempt
	 * on the timer after DELAY until RETRY_MAX_COUNT failures. The outcome is published under this
	 * object's monitor and wakes download. Values found by one attempt are kept for later attempts
	 * of the same instance.
	 */
	private class UpdateInfoDownloader {

		/**
		 * 60,000 ms between attempts; with five attempts there are up to four waits, so a download
		 * that keeps failing blocks for at least four minutes.
		 */
		private static final int DELAY = 1000 * 60 * 1; // 1分間
		private static final int RETRY_MAX_COUNT = 5; // リトライ回数
		
		/**
		 * Counts failures; only attempt threads write it, and they run one after another because
		 * each is scheduled only after the previous one failed.
		 */
		private int retryCount;
		private Timer timer;
		private UpdateInfo updateInfo;
		/**
		 * Wait-loop guard, set together with updateInfo while the monitor is held, so download
		 * sees both at once.
		 */
		private boolean isDownloadFinished;

		private String regionCode;
		private String dealerCode;
		private String endpoint;
		private String deviceId;
		
		public UpdateInfoDownloader() {
			this.retryCount = 0;
			this.timer = new Timer();
		}
		
		/**
		 * Holds the monitor while waiting; wait releases it so attempt threads can enter their
		 * synchronized blocks to publish the result.
		 */
		public synchronized UpdateInfo download() {
			
			this.updateInfo = null;
			this.isDownloadFinished = false;

			this.retryCount = 0;
			// run is called directly, not scheduled, so the first attempt starts immediately; it
			// only starts a thread and returns.
			new DownloadTimerTask().run();
			
			// 終了通知まで待つ
			while (!this.isDownloadFinished) {
				// The 10-second timed wait only re-checks the flag; an early wake-up or an
				// interrupt just loops again.
				Log.d(TAG, "waiting for download... thread[" + Thread.currentThread().getName() + "]");
				try {
					wait(1000 * 10); // 10sec
				} catch (InterruptedException e) {
					Log.d(TAG, "download InterruptedException occured.");
				}
			}
			// no retry is left to schedule: the timer's thread ends
			this.timer.cancel();
			
			return this.updateInfo;
		}
		
		/**
		 * Returns null when the endpoint or the serial number cannot be obtained, and the caller
		 * counts that as a failed attempt; fields still null are fetched again on the next
		 * attempt, while found ones are reused.
		 */
		private UpdateInfo getInfo() {
			
			UpdateInfo updateInfo = null;

			AppSiteApplication appSiteApplication = (AppSiteApplication)getApplication();

			if (regionCode == null) {
				regionCode = appSiteApplication.getRegionCode();
			}
			if (dealerCode == null) {
				dealerCode = appSiteApplication.getDealerCode();
			}
			if (endpoint == null) {
				// サーバ情報を取得する
				DiscoveryApiAppsiteEndPoint discoveryApiAppsiteEndPoint = new DiscoveryApiAppsiteEndPoint();
				endpoint = discoveryApiAppsiteEndPoint.discoveryEndpoint();
				
				if (endpoint == null) {
					return updateInfo;
				}
			}
			if (deviceId == null) {
				
				deviceId = MachineInfo.obtainSerialNumber(UpdateCheckService.this);
				if (deviceId == null) {
					return updateInfo;
				}
			}
			
			updateInfo = UpdateInfo.downloadAllUpdateInfo(UpdateCheckService.this, deviceId, endpoint, regionCode, dealerCode);
			
			return updateInfo;
		}

		/**
		 * Each run starts a worker thread, so the network call runs neither on the thread calling
		 * download nor on the timer thread.
		 */
		private class DownloadTimerTask extends TimerTask {
			
			@Override
			public void run() {

				Thread thread = new Thread() {
					@Override
					public void run() {
						UpdateInfo updateInfo = getInfo();
						
						if (updateInfo == null) {
			                retryCount++;
							Log.e(TAG, "failed to download data [" + retryCount + "/" + RETRY_MAX_COUNT + "]");
			                // Failures 1 to 4 schedule another attempt; the fifth publishes
			                // completion with updateInfo still null. Example: five failures start
			                // attempts at about 0, 1, 2, 3 and 4 minutes, then download returns
			                // null.
			                if (retryCount < RETRY_MAX_COUNT) {
								timer.schedule(new DownloadTimerTask(), DELAY);
			                } else {
								synchronized (UpdateInfoDownloader.this) {
									isDownloadFinished = true;
									UpdateInfoDownloader.this.notifyAll();
								}
			                }
						} else {
							synchronized (UpdateInfoDownloader.this) {
								isDownloadFinished = true;
								UpdateInfoDownloader.this.updateInfo = updateInfo;
								UpdateInfoDownloader.this.notifyAll();
							}
						}
					}
				};
				thread.start();
				
			}
		}

	}

	/**
	 * Registers a receiver for the installer's app-info result and offers getAppsInfoSync, which
	 * turns the request and result broadcasts into one blocking call returning the result file's
	 * content.
	 */
	public class InstallerManager {
		
		private InstallerReceiver receiver;

		private class InstallerReceiver extends BroadcastReceiver {

			public static final String GET_APPS_INFO = "jp.co.velralio.advop.installer.GET_APPS_INFO";
			public static final String APPS_INFO_RESULT = "jp.co.velralio.advop.installer.APPS_INFO_RESULT";
			public static final String EXTRA_FILEPATH = "filepath";
			public static final String EXTRA_RESULT = "result";

			/**
			 * null means no answer yet, an empty string means the installer reported failure, and
			 * any other value is the result file path.
			 */
			private String appsInfoResult;

			public synchronized String getAppsInfoResult() {
				return appsInfoResult;
			}

			public synchronized void setAppsInfoResult(String appsInfoResult) {
				this.appsInfoResult = appsInfoResult;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				// 受信（Filterで制御）したIntent
				String action = intent.getAction();
				Log.i(TAG, "onReceive:" + action);

				// A result of 0 stores the file path; any other value, or a missing one read as
				// -1, stores an empty string. Either way the waiter on appsInfoResultLock is
				// woken.
				if (APPS_INFO_RESULT.equals(action)) {
					if (intent.getIntExtra(EXTRA_RESULT, -1) == 0) {
						String filepath = intent.getStringExtra(EXTRA_FILEPATH);

						setAppsInfoResult(filepath);

					} else {
						Log.e(TAG, GET_APPS_INFO
								+ ",result=" + intent.getIntExtra(EXTRA_RESULT, -1));

						setAppsInfoResult("");
					}

					synchronized (appsInfoResultLock) {
						appsInfoResultLock.notifyAll();
					}
				}
			}

			public void registerReceiver(Context context) {
				// BroadcastReceiver 登録
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(APPS_INFO_RESULT);
				context.registerReceiver(this, intentFilter);
			}

			public void unregisterReceiver(Context context) {
				// BroadcastReceiver 解除
				context.unregisterReceiver(this);
			}

		};

		/**
		 * Monitor shared by the waiting loop in getAppsInfoSync and the notify in onReceive.
		 */
		private Object appsInfoResultLock = new Object();

		/**
		 * Calls terminate first, so calling init twice never leaves two registered receivers.
		 */
		public synchronized void init(Context context) {
			terminate(context);
			receiver = new InstallerReceiver();
			receiver.registerReceiver(context);
		}

		public synchronized void terminate(Context context) {
			if (receiver != null) {
				receiver.unregisterReceiver(context);
			}
			receiver = null;
		}

		/**
		 * Returns the result file's lines joined without separators, or an empty string when there
		 * is no receiver, no answer within about 10 seconds, a failure answer or a read error.
		 * Clearing the stored result before sending keeps an answer left from an earlier request
		 * from being taken for this one.
		 */
		public synchronized String getAppsInfoSync(Context context) {
			// インストール状況の取得が終わるまで待つ
			String result = "";

			if (receiver != null) {
				result = null;
				receiver.setAppsInfoResult(null);
				String filepath = null;

				Log.i(TAG, "send:" + InstallerReceiver.GET_APPS_INFO);
				Intent intent = new Intent();
				intent.setAction(InstallerReceiver.GET_APPS_INFO);
				context.sendBroadcast(intent);

				synchronized (appsInfoResultLock) {
					// Up to ten one-second waits; a notify ends a wait early, and the loop stops
					// once any non-null answer, the empty failure string included, is stored.
					for (int i = 0; i < 10; i++) {
						try {
							appsInfoResultLock.wait(1000 * 1);
						} catch (InterruptedException e) {
						}

						if (receiver == null) {
							break;
						}

						filepath = receiver.getAppsInfoResult();

						if (filepath != null) {
							break;
						}
					}
				}
				Log.d(TAG, "filepath=" + filepath);
				// An empty failure path also reaches here: opening it fails, the IOException is
				// logged and result stays null.
				if (filepath != null) {
					File file = new File(filepath);

					StringBuilder s = new StringBuilder();
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(file));
						String line;
						while ((line = br.readLine()) != null) {
							s.append(line);
						}

						result = s.toString();

					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);

					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException e) {
								;
							}
						}
					}
				}

				// Logs at most the first 80 characters; a null result becomes the empty string
				// returned to the caller.
				if (result != null) {
					Log.d(TAG,
							"APPS_INFO_RESULT("
									+ result.length()
									+ "): "
									+ result.substring(0,
											result.length() <= 80 ? result
													.length() : 80));
				} else {
					Log.d(TAG, "APPS_INFO_RESULT(0):");
					result = "";
				}
			}

			return result;
		}

	}

}
