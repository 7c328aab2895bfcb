package jp.co.velralio.isdk.appsite.kitting;

/**
 * Preference keys.
 *
 */
public interface PreferenceKeys {

    /**
     * 自動更新する日付時刻
     */
    String PREF_AUTO_UPDATE_TIME = "auto_update_time";

    /**
     * 自動更新確認を行うかどうか
     */
    String PREF_AUTO_UPDATE = "auto_update";

    /**
     * 新規プリセット更新通知を行うかどうか
     */
    String PREF_NOTIFY_CREATED = "notify_created";

    /**
     * プリセット更新通知を行うかどうか
     */
    String PREF_NOTIFY_UPDATED = "notify_updated";

    /**
     * リージョンコード
     */
    String PREF_REGION_CODE = "region_code_app";

    /**
     * 取次店
     */
    String PREF_DEALER_CODE = "dealer_code_app";
}
