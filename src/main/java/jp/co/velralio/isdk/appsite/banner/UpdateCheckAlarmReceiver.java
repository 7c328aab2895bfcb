/*
 * Entry point for broadcasts that should trigger an update check: alarm wakeups, setting changes,
 * package installs and removals, installer results and configuration requests. Nothing is done
 * until the user has agreed, as read from the "agreed" key that AppSiteApplication.setAgreed
 * writes. After that, every action except a replacing package removal is forwarded to
 * UpdateCheckService. The TRIGGER_ACTION extra carries the original action, or
 * ACTION_PACKAGE_CHANGED for package events, alongside any action-specific extras. Any exception
 * is logged and swallowed so the broadcast never fails.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import jp.co.velralio.isdk.appsite.application.AppSiteApplication;

/**
 * 定期実行を受け取る
 *
 */
public class UpdateCheckAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AppSite";

	private static final String ACTION_TOP_MFPICON_REGISTED = "com.android.launcher.action.TOP_MFPICON_REGISTED";
	
	private static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	private static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

	/**
	 * アラームを受け取る
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.i(TAG, "onRcv[" + intent.getAction() + "]");
		try {
			final SharedPreferences prefs = context.getApplicationContext()
					.getSharedPreferences(AppSiteApplication.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			// Defaults to false, so a fresh install skips all checks until agreement is stored.
			final boolean agreed = prefs.getBoolean("agreed", false);
			if (agreed) {
				Intent serviceIntent = null;
				final String action = intent.getAction();
				// Clearing end_point happens before dispatch; this action then falls through to
				// the final else and is still forwarded with its own action.
				if (ACTION_TOP_MFPICON_REGISTED.equalsIgnoreCase(intent.getAction())) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putString("end_point", "");
					editor.commit();
					Log.i(TAG, "remove end_point's value");
				}

				// 設定変更時の場合
				if ("jp.co.velralio.isdk.appsite.AUTO_UPDATE_SETTING_CHANGED".equals(action)) {
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
				} else if ("jp.co.velralio.isdk.appsite.NOTICE_SETTING_CHANGED".equals(action)) {
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
				
				// インストール完了時の場合 
				} else if (ACTION_PACKAGE_ADDED.equals(action)) {
					// 更新サービスを起動するようにインテントを編集する。
					serviceIntent = new Intent(context, UpdateCheckService.class);
					// Installs and real uninstalls are both reported as ACTION_PACKAGE_CHANGED, so
					// the service sees one trigger for any change in the installed set.
					serviceIntent.putExtra("TRIGGER_ACTION", Intent.ACTION_PACKAGE_CHANGED);
				}else if (ACTION_PACKAGE_REMOVED.equals(action)) {
				
					// 更新によるパッケージ削除の場合はチェックしない。
					// アンインストール完了時の場合
					final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
					// EXTRA_REPLACING is true when the removal is part of an update; the
					// PACKAGE_ADDED broadcast that follows still triggers a check, so skipping
					// here avoids a second one.
					if (!replacing) {
						// 更新サービスを起動するようにインテントを編集する。
						serviceIntent = new Intent(context, UpdateCheckService.class);
						serviceIntent.putExtra("TRIGGER_ACTION", Intent.ACTION_PACKAGE_CHANGED);
					} else {
					 Log.i(TAG, "Application[" 
						+ intent.getExtras().get(Intent.EXTRA_UID) 
						+ "] is being updated; no need to check update information.");
					}
				} else if ("jp.co.velralio.advop.installer.AUTO_UPDATE_RESULT".equals(action)) {
					// 返却インテントの内容を更新サービスに連携する
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
					serviceIntent.putExtra("updateResult",
							intent.getSerializableExtra("updateResult"));
					serviceIntent.putExtra("reboot",
							intent.getIntExtra("reboot", 0));
				} else if ("jp.co.velralio.advop.installer.NOTIFY_APPLICATION_STATUS_CHANGED".equals(action)) {
					// 返却インテントの内容を更新サービスに連携する
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
					serviceIntent.putExtra("action",
							intent.getStringExtra("action"));
					// A missing reboot value defaults to -1 here but to 0 for AUTO_UPDATE_RESULT,
					// so the service sees a different fallback per action.
					serviceIntent.putExtra("reboot",
							intent.getIntExtra("reboot", -1));
					serviceIntent.putExtra("product_id",
							intent.getStringArrayListExtra("product_id"));
				} else if ("jp.co.velralio.isdk.appsite.APPSITE_CONFIG_CHANGED".equals(action)) {
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
					// All incoming extras are copied after TRIGGER_ACTION, so an incoming extra
					// with that same key would replace it.
					serviceIntent.putExtras(intent.getExtras());
				} else if("jp.co.velralio.isdk.appsite.REMOVE_NEW_CONFIRM".equals(action)) {
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
					serviceIntent.putExtras(intent.getExtras());
				} else {
					// それ以外（日時変更時など）の場合
					serviceIntent = new Intent(context, UpdateCheckService.class);
					serviceIntent.putExtra("TRIGGER_ACTION", action);
				}

				// Only the replacing-removal branch leaves serviceIntent null.
				if (serviceIntent != null) {
					// 更新チェックサービスを起動する。
					context.startService(serviceIntent);
				}
			} else {
				// 未同意の場合
				Log.i(TAG, "not agreed yet. update check skipped");
			}
		} catch (final Exception e) {
			Log.e(TAG, "UpdateCheckAlarmReceiver Error: " + e.getClass().getName() + " - " + e.getMessage());
		}
	}

}
