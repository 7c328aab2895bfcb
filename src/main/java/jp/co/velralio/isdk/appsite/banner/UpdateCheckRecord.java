/*
 * Update-check history that round-trips through java.util.Properties: the Properties constructor
 * parses a stored record and exportProperties writes one back, with dates as epoch milliseconds in
 * string form. Besides the last check date, counters, forced flag and last auto-update date, it
 * keeps two comma-separated product id lists: the new versions found and those the user chose to
 * hide. setCreatedAppList and addIgnoredApp keep every hidden id inside the created list, and
 * getCreatedNumDisp counts the created ids that are not hidden. All list work goes through
 * getProductIdList, which parses and removes duplicates, and getProductIds, which joins with
 * commas.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 更新チェック履歴を保持する
 *
 */
public class UpdateCheckRecord {
	private static final String TAG = "AppSite";

	private static final String KEY_PREV_CHECK_DATE = "prev_check_date";
	private static final String KEY_CREATED_APP_NUM = "created_app_num";
	private static final String KEY_UPDATED_APP_NUM = "updated_app_num";
	private static final String KEY_FORCED_CHEDK = "forced_check";
	private static final String KEY_LAST_AUTO_UPDATE = "last_auto_update";

	private static final String KEY_CREATED_APP_LIST = "created_app_list"; // 新規版
	private static final String KEY_IGNORED_APP_LIST = "ignored_app_list"; // 表示しない

	private Date mCheckDate;// 最終チェック日時
	private int mCreatedNum;// 新しい版で、無視したアプリを含む
	private int mUpdatedNum;// 更新版
	private boolean mForcedCheck;// 強制更新チェックか否か
	private Date mLastAutoUpdate;// 最後に自動更新された日時

	private String mCreatedAppList;// 新しい版 一覧
	private String mIgnoredAppList;// 表示しない一覧

	/**
	 * コンストラクタ
	 *
	 * @param props
	 * @throws ImportException
	 */
	public UpdateCheckRecord(final Properties props) throws ImportException {
		this.importProperties(props);
	}

	/**
	 * コンストラクタ
	 *
	 * @param checkDate
	 * @param createdNum
	 * @param updatedNum
	 * @param forcedCheck
	 * @param lastAutoUpdate
	 * @param ignoredAppList
	 */
	public UpdateCheckRecord(final Date checkDate, final int createdNum, final int updatedNum,
			final boolean forcedCheck, final Date lastAutoUpdate, final String ignoredAppList) {
		this.mCheckDate = checkDate;
		this.mCreatedNum = createdNum;
		this.mUpdatedNum = updatedNum;
		this.mForcedCheck = forcedCheck;
		this.mLastAutoUpdate = lastAutoUpdate;
		// The created list starts empty regardless of createdNum; only setCreatedAppList fills it.
		this.mCreatedAppList = "";
		this.mIgnoredAppList = ignoredAppList;
	}

	/**
	 * プロパティの読み込み
	 *
	 * @param props
	 * @throws ImportException
	 */
	private void importProperties(final Properties props) throws ImportException {
		// One Calendar is reused for both dates; getTime returns a new Date each time, so setting
		// the second time does not alter mCheckDate.
		final Calendar cal = Calendar.getInstance();
		try {
			// The check date and both counts are required: a missing or non-numeric value throws,
			// and every exception here becomes an ImportException.
			cal.setTimeInMillis(Long.valueOf(props.getProperty(KEY_PREV_CHECK_DATE)));
			this.mCheckDate = cal.getTime();
			this.mCreatedNum = Integer.valueOf(props.getProperty(KEY_CREATED_APP_NUM));
			this.mUpdatedNum = Integer.valueOf(props.getProperty(KEY_UPDATED_APP_NUM));
			// Case-sensitive match on "true"; a missing key or any other text reads as false.
			this.mForcedCheck = Boolean.TRUE.toString().equals(props.getProperty(KEY_FORCED_CHEDK));
			// The last auto-update date is optional, matching exportProperties, which omits the
			// key when the date is null.
			if (props.get(KEY_LAST_AUTO_UPDATE) != null) {
				cal.setTimeInMillis(Long.valueOf(props.getProperty(KEY_LAST_AUTO_UPDATE)));
				this.mLastAutoUpdate = cal.getTime();
			}

			// 新規版、無視一覧の読み込み
			this.mCreatedAppList = props.getProperty(KEY_CREATED_APP_LIST, "");// 新規版
			this.mIgnoredAppList =  props.getProperty(KEY_IGNORED_APP_LIST, "");// 表示しない
		} catch (final Exception e) {
			Log.e(TAG, "failed to load property.");
			throw new ImportException("cannot import property.");
		}
	}

	/**
	 * Propertiesにエクスポート
	 *
	 * @return Properties
	 */
	public Properties exportProperties() {
		final Properties props = new Properties();
		// Properties rejects null values like any Hashtable, so mCheckDate and both list strings
		// must be non-null before export.
		props.put(KEY_PREV_CHECK_DATE, String.valueOf(this.mCheckDate.getTime()));
		props.put(KEY_CREATED_APP_NUM, String.valueOf(this.mCreatedNum));
		props.put(KEY_UPDATED_APP_NUM, String.valueOf(this.mUpdatedNum));
		props.put(KEY_FORCED_CHEDK, Boolean.toString(this.mForcedCheck));
		if (this.mLastAutoUpdate != null) {
			props.put(KEY_LAST_AUTO_UPDATE, String.valueOf(this.mLastAutoUpdate.getTime()));
		}
		// 新規版一覧、無視一覧
		props.put(KEY_CREATED_APP_LIST, this.mCreatedAppList);
		props.put(KEY_IGNORED_APP_LIST, this.mIgnoredAppList);

		return props;
	}

	public Date getCheckDate() {
		return this.mCheckDate;
	}

	public void setCheckDate(final Date mCheckDate) {
		this.mCheckDate = mCheckDate;
	}

	public int getCreatedNum() {
		return this.mCreatedNum;
	}

	public void setCreatedNum(final int mCreatedNum) {
		this.mCreatedNum = mCreatedNum;
	}

	public int getUpdatedNum() {
		return this.mUpdatedNum;
	}

	public void setUpdatedNum(final int mUpdatedNum) {
		this.mUpdatedNum = mUpdatedNum;
	}

	public boolean getForcedCheck() {
		return this.mForcedCheck;
	}

	public void setForcedCheck(final boolean forcedCheck) {
		this.mForcedCheck = forcedCheck;
	}

	public Date getLastAutoUpdate() {
		return this.mLastAutoUpdate;
	}

	public void setLastAutoUpdate(final Date lastAutoUpdate) {
		this.mLastAutoUpdate = lastAutoUpdate;
	}

	/**
	 * 新しい版一覧。プロダクトIDのカンマ区切り
	 *
	 * @return 新しい版一覧
	 */
	public String getCreatedAppList() {
		return this.mCreatedAppList;
	}

	/**
	 * 新しい版 一覧設定
	 *
	 * @param createdAppList
	 *            アプリケーション一覧
	 */
	public void setCreatedAppList(final List<String> createdAppList) {
		// 既存の無視一覧を取得
		List<String> ignoredPidList = this.getProductIdList(this.mIgnoredAppList);
		// 新しい版一覧にないアプリを無視一覧から削除する
		for (Iterator<String> ite = ignoredPidList.iterator(); ite.hasNext();) {
			// Hidden ids that are no longer offered as new versions are dropped: hidden "A,B" with
			// new [B, C] leaves hidden "B" and created "B,C".
			String pId = ite.next();
			if (!createdAppList.contains(pId)) {
				ite.remove();
				Log.i(TAG, pId + " is removed from IgnoredAppList.");
			}
		}
		// 新規版一覧、無視一覧を更新
		this.mCreatedAppList = this.getProductIds(createdAppList);
		this.mIgnoredAppList = this.getProductIds(ignoredPidList);
	}

	/**
	 * 無視一覧。プロダクトIDのカンマ区切り
	 *
	 * @return 無視一覧
	 */
	public String getIgnoredAppList() {
		return this.mIgnoredAppList;
	}

	/**
	 * 無視一覧の数を取得
	 *
	 * @return 無視一覧の数
	 */
	public int getIgnoredAppNum() {
		List<String> ignoreAppList = this.getProductIdList(this.mIgnoredAppList);
		return ignoreAppList.size();
	}

	/**
	 * 無視一覧の追加
	 *
	 * @param productId
	 */
	public void addIgnoredApp(final String productId) {
		if (productId != null) {
			List<String> appList = this.getProductIdList(this.mCreatedAppList);
			// Only ids already in the created list can be hidden, which keeps the hidden list a
			// subset; an id that is already hidden is left alone.
			if (!appList.contains(productId)) {
				Log.i(TAG, productId + " is NOT In CreatedAppList.");
				// 新規版一覧に含まれていない場合は、何もしない
				return;
			}

			List<String> ignorePidList = this.getProductIdList(this.mIgnoredAppList);
			if (!ignorePidList.contains(productId)) {
				// アプリ無視一覧に追加
				ignorePidList.add(productId);
				this.mIgnoredAppList = this.getProductIds(ignorePidList);

				Log.i(TAG, productId + " is added to IgnoredAppList.");
			}
		}
	}

	/**
	 * 新しい版（無視せず通報する）の数を求める
	 *
	 * @return 無視一覧にない新しい版の数
	 */
	public int getCreatedNumDisp() {
		// 新規版一覧を取得
		List<String> createdPidList = this.getProductIdList(this.mCreatedAppList);
		List<String> ignorePidList = this.getProductIdList(this.mIgnoredAppList);

		// 無視一覧にない分未表示数とする
		int num = 0;
		// Created "A,B,C" with hidden "B" gives 2; duplicates in the created string count once
		// because the parser removes them.
		for (String pId : createdPidList) {
			if (!ignorePidList.contains(pId)) {
				num++;
			}
		}

		return num;
	}

	/**
	 * カンマ区切りのプロダクトIDを重複なしの一覧に変換する
	 *
	 * @return プロダクトID一覧
	 */
	private List<String> getProductIdList(final String productids) {
		List<String> pidList = new ArrayList<String>();
		if ((productids != null) && !"".equals(productids)) {
			// Empty tokens are skipped and repeats are kept once in first-seen order, so "A,,B,A"
			// gives [A, B]; null or empty input gives an empty list.
			String[] tokens = productids.split(",");
			if (tokens != null) {
				for (String token : tokens) {
					if (!"".equals(token) && !pidList.contains(token)) {
						pidList.add(token);
					}
				}
			}
		}

		return pidList;
	}

	/**
	 * プロダクトID一覧をカンマ区切りの文字列に変換する
	 *
	 * @return カンマ区切りのプロダクトID
	 */
	private String getProductIds(final List<String> productIdList) {
		String productIds = "";
		if ((productIdList != null) && !productIdList.isEmpty()) {
			final int size = productIdList.size();
			// Separators go only between items: [A, B] gives "A,B", and null or an empty list
			// gives the empty string.
			for (int i = 0; i < size; i++) {
				productIds += productIdList.get(i);
				if (i < (size - 1)) {
					productIds += ",";
				}
			}
		}

		return productIds;
	}

	/**
	 * Thrown by importProperties to wrap any parse failure with a fixed message.
	 */
	public static class ImportException extends Exception {
		private static final long serialVersionUID = -3663981724728143763L;

		public ImportException(final String msg) {
			super(msg);
		}
	}
}
