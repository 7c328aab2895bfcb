/*
 * Asks the SDK service to schedule or cancel this package's periodic wakeups by sending an
 * ordered, permission-guarded SET_WAKEUP_TIME broadcast. Each public method works out a base time
 * as an "H:M" string and an interval in minutes. It then hands them to setWakeupTime together with
 * a result receiver that logs the RESULT flag set by the handler. The regular check runs every 12
 * hours from the current time truncated to 15 minutes, the renewal check every 15 minutes, and the
 * auto update every 24 hours from a randomized start; stopAlarm sends interval 0.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

/**
 * 定期的な更新チェックのアラームを設定する
 *
 */
public class UpdateCheckAlarm {
	private static final String TAG = "AppSite";


	/**
	 * 定期の更新チェックを設定する
	 *
	 * @param context
	 */
	public static void setRegularAlarm(final Context context) {
		// 現在時刻を15分単位で切り捨てた時刻から実行
		final String baseTime = getBaseTime();
		// 定期の更新チェック間隔（分）
		final int interval = 12 * 60;

		// WakeUp設定
		final BroadcastReceiver rcv = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// getResultExtras(true) creates an empty bundle when no receiver set one, so
				// RESULT then reads as false.
				final Bundle bundle = getResultExtras(true);
				final boolean result = bundle.getBoolean("RESULT");
				Log.i(TAG, "alarm set baseTime:" + baseTime + ", interval:" + interval + ", result: " + result);
			}
		};
		setWakeupTime(context, baseTime, interval, rcv);
	}

	/**
	 * 寿命更新のための定期チェック設定する
	 *
	 * @param context
	 */
	public static void setRenewalAlarm(final Context context) {
		// 現在の時間(時、分）を取得
		final Calendar time = Calendar.getInstance();
		final int min = time.get(Calendar.MINUTE);
		// 現在の時間(分）の15分単位の余りを求める
		final int dif = min % 15;
		// 15分単位に丸める
		if (dif > 13) {
			// 余りが13より大きい場合は切り上げ
			time.add(Calendar.MINUTE, (15 - dif));
		} else {
			// 余りが13以下の場合は切り捨て
			time.add(Calendar.MINUTE, (0 - dif));
		}
		// Rounding only goes up when the remainder is 14, so 10:44 becomes 10:45 and 10:43 becomes
		// 10:30. Calendar.add carries into the hour, so 10:59 becomes 11:00. Fields are not
		// zero-padded, giving "11:0".
		final String baseTime = String.valueOf(time.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(time.get(Calendar.MINUTE));
		// 定期的のチェック間隔（15分）
		final int interval = 15;

		// WakeUp設定
		final BroadcastReceiver rcv = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final Bundle bundle = getResultExtras(true);
				final boolean result = bundle.getBoolean("RESULT");
				Log.i(TAG, "alarm set baseTime:" + baseTime + ", interval:" + interval + ", result: " + result);
			}
		};
		setWakeupTime(context, baseTime, interval, rcv);
	}

	/**
	 * 自動更新の実行時を設定する
	 *
	 * @param context
	 * @param startHour
	 */
	public static void setAutoUpdateAlarm(final Context context, int startHour) {
		if (context == null) {
			return;
		}

		// Normalizes negative hours, e.g. -3 becomes 21, before the modulo maps 24 and above into
		// 0-23.
		while (startHour < 0) {
			startHour += 24;
		}

		startHour %= 24;
		final Random rnd = new Random();
		// 15分単位のランダムな遅延（0～225分）を加える
		final int additionalMinutes = rnd.nextInt(16) * 15;

		// The delay can push past midnight: start 22 with 165 extra minutes gives hour 24, wrapped
		// to 0, and minute 45, so "0:45".
		int hour = startHour + additionalMinutes / 60;
		hour %= 24;
		final int minute = additionalMinutes % 60;

		final String baseTime = String.valueOf(hour) + ":" + String.valueOf(minute);
		final int interval = 24 * 60;

		// WakeUp設定
		final BroadcastReceiver rcv = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final Bundle bundle = getResultExtras(true);
				final boolean result = bundle.getBoolean("RESULT");
				Log.i(TAG, "alarm set baseTime:" + baseTime + ", interval:" + interval + ", result: " + result);
			}
		};
		setWakeupTime(context, baseTime, interval, rcv);
	}

	/**
	 * Alarmを停止させる
	 *
	 * @param context
	 */
	public static void stopAlarm(final Context context) {
		// WakeUp設定
		final BroadcastReceiver rcv = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final Bundle bundle = getResultExtras(true);
				final boolean result = bundle.getBoolean("RESULT");
				Log.i(TAG, "alarm stop result: " + result);
			}
		};

		// Stopping reuses the same broadcast with interval 0 and a fixed base time; unlike the
		// other paths, this base time is zero-padded.
		setWakeupTime(context, "00:00", 0, rcv);
	}

	/**
	 * 定期の更新チェックの基準時刻を求める。
	 * @return 基準時刻（時:分）
	 */
	private static String getBaseTime() {
		// 現在の時間(時、分）を取得
		final Calendar time = Calendar.getInstance();
		final int min = time.get(Calendar.MINUTE);
		// 現在の時間(分）の15分単位の余りを求める
		final int dif = min % 15;
		// 15分単位の切り捨てを行う
		time.add(Calendar.MINUTE, -dif);
		// Truncation only moves backwards within the hour, so the hour never changes: 10:37 gives
		// "10:30" and 9:05 gives "9:0".
		final String baseTime = String.valueOf(time.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(time.get(Calendar.MINUTE));
		return baseTime;
	}

	/**
	 * WakeUp設定を行う
	 *
	 * @param context
	 * @param baseTime
	 * @param interval
	 * @param rcv
	 */
	private static void setWakeupTime(final Context context, final String baseTime, final int interval, final BroadcastReceiver rcv) {
		// WakeUp設定
		final Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.PowerMode.SET_WAKEUP_TIME");
		intent.putExtra("PACKAGE_NAME", context.getApplicationContext().getPackageName());
		intent.putExtra("BASE_TIME", baseTime);
		intent.putExtra("INTERVAL", interval);

		if (rcv == null) {
			// The permission argument limits delivery to receivers holding that permission;
			// without a result receiver, nothing reports the outcome.
			context.sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
		} else {
			context.sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
					rcv, null, 0, null, null);
		}
		Log.i(TAG, "send [" + intent.getAction() + "]");
	}

}
