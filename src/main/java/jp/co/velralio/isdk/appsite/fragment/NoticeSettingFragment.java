package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;

/**
 * 通知設定用フラグメントクラス
 */
public class NoticeSettingFragment extends Fragment {

	// デバッグTAG
	private final static String TAG = "AppSite";

	// 新規Appの通知(前回起動時の設定)
	private boolean notifyCreatedCurrent = false;
	// Appの更新通知(前回起動時の設定)
	private boolean notifyUpdatedCurrent = false;
	// 新規Appの通知(選択状態の値)
	private boolean notifyCreatedSelected = false;
	// Appの更新通知(選択状態の値)
	private boolean notifyUpdatedSelected = false;

	/**
	 * Both "current" and "selected" flags start from the stored settings, so saveSetting finds no
	 * change unless the user toggles a radio button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		AppSiteApplication app = (AppSiteApplication)getActivity().getApplication();

		// レイアウトの作成
		View rootView = inflater.inflate(R.layout.fragment_notice_setting,
				container, false);
		// OnCheckedChangeListenerの作成
		OnCheckedChangeListener onCheckedChangeListener = createOnCheckedChangeListener();
		// OnClickListenerの作成
		OnClickListener onClickListener = createOnClickListener();

		// AppSiteSettingsから新規Appの通知の有効無効値を取得
		AppSiteSettings settins = getAppSiteSettings();
		notifyCreatedCurrent = settins.getNotifyCreated();
		notifyCreatedSelected = settins.getNotifyCreated();

		// 新規Appの通知のRadioGroupにて設定値に応じたボタンをチェック状態にする
		final RadioGroup notifyCreatedRadio = (RadioGroup) rootView
				.findViewById(R.id.notify_created_radio);
		// If a group is missing from the layout, its selected flag keeps the stored value and is
		// never written back.
		if (notifyCreatedRadio != null) {
			notifyCreatedRadio
					.check(notifyCreatedCurrent ? R.id.notify_created_on : R.id.notify_created_off);
			// The initial check happens before the listener is attached, so the starting selection
			// does not pass through the listener.
			notifyCreatedRadio.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		// AppSiteSettingsからnotify_updatedを取得
		notifyUpdatedCurrent = settins.getNotifyUpdated();
		notifyUpdatedSelected = settins.getNotifyUpdated();

		// Appの更新通知のRadioGroupにて設定値に応じたボタンをチェック状態にする
		final RadioGroup notifyUpdatedRadio = (RadioGroup) rootView
				.findViewById(R.id.notify_updated_radio);
		if (notifyUpdatedRadio != null) {
			notifyUpdatedRadio
					.check(notifyUpdatedCurrent ? R.id.notify_updated_on : R.id.notify_updated_off);
			notifyUpdatedRadio.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		// 戻るボタンにonClickListenerを、セットする
		final ImageButton returnButton = (ImageButton) rootView
				.findViewById(R.id.returnButton);
		if (returnButton != null) {
			returnButton.setOnClickListener(onClickListener);
		}
		
		// Registers this fragment with the application as the one on screen.
		app.setCurrentFragment(this);		
		return rootView;
	}

	/**
	 * AppSiteSettingsのインスタンスを得る
	 * 
	 * @return AppSiteSettingのインスタンス
	 */
	private AppSiteSettings getAppSiteSettings() {
		AppSiteSettings settings = AppSiteSettings.getInstance();
		// Runs initialize only when no instance exists yet.
		if (settings == null) {
			AppSiteSettings.initialize(getActivity().getApplicationContext());
		}
		// Reads the singleton again because the local variable is still null when initialize had
		// to run.
		return AppSiteSettings.getInstance();
	}

	/**
	 * OnCheckedChangeListenerを生成する
	 * 
	 * @return OnCheckedChangeListener
	 */
	private OnCheckedChangeListener createOnCheckedChangeListener() {
		return new OnCheckedChangeListener() {
			// One listener serves both groups and tells them apart by the checked button's id. Any
			// other id leaves both flags unchanged but still logs them.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.notify_created_on:
					notifyCreatedSelected = true;
					break;
				case R.id.notify_created_off:
					notifyCreatedSelected = false;
					break;
				case R.id.notify_updated_on:
					notifyUpdatedSelected = true;
					break;
				case R.id.notify_updated_off:
					notifyUpdatedSelected = false;
					break;
				}
				Log.d(TAG,"notifyCreated: " + notifyCreatedSelected + ", notifyUpdated: " + notifyUpdatedSelected);
			}
		};
	}

	/**
	 * OnClickListenerを生成する
	 * 
	 * @return OnClickListener
	 */
	private OnClickListener createOnClickListener() {
		return new OnClickListener() {
			public void onClick(final View v) {
				switch (v.getId()) {
				// Saving happens only through the return button, and the activity finishes whether
				// or not anything changed.
				case R.id.returnButton:
					// 設定変更処理を実行する
					boolean isChanged = saveSetting();
					if (isChanged) {
						// 通知設定変更のBroadcastを送信する
						Log.i(TAG, "Notice setting changed... send NOTICE_SETTING_CHANGED");
						sendNoticeSettingChanged();
					}
					// Activityの終了
					NoticeSettingFragment.super.getActivity().finish();
				}
			}
		};
	}

	/**
	 * 設定変更処理を実行する
	 * 
	 * @return 実行結果 <br>
	 *         true 変更されている <br>
	 *         false 変更されていない
	 */
	private boolean saveSetting() {
		boolean ret = false;
		AppSiteSettings settins = getAppSiteSettings();

		// Compares against the values read in onCreateView and writes only the settings that
		// differ. For example, if notifications were stored as on and the user picks off,
		// setNotifyCreated(false) runs and the method returns true.
		if (notifyCreatedCurrent != notifyCreatedSelected) {
			settins.setNotifyCreated(notifyCreatedSelected);
			ret = true;
			Log.i(TAG, "NotifyCreated[" + settins.getNotifyCreated() + "] set.");
		}
		if (notifyUpdatedCurrent != notifyUpdatedSelected) {
			settins.setNotifyUpdated(notifyUpdatedSelected);
			ret = true;
			Log.i(TAG, "NotifyUpdated[" + settins.getNotifyUpdated() + "] set.");
		}
		return ret;
	}
	
	/**
	 * 通知設定変更のBroadcastを送信する
	 */
	private void sendNoticeSettingChanged() {
		
		Activity activity = NoticeSettingFragment.super.getActivity();
		Intent intent = new Intent("jp.co.velralio.isdk.appsite.NOTICE_SETTING_CHANGED");
		// Restricting the intent to this app's package means only receivers inside the app get the
		// broadcast.
		intent.setPackage(activity.getPackageName());
		
		activity.sendBroadcast(intent);
	}
}
