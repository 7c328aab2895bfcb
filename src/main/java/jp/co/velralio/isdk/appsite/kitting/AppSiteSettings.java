package jp.co.velralio.isdk.appsite.kitting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
    AppSite の環境設定を管理するクラス
*/
public class AppSiteSettings implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceKeys {

    private static final String TAG = "AppSite";

    /**
     * Set only by initialize(). getInstance() returns null until initialize() has run.
     */
    private static AppSiteSettings sInstance;

    private Context         mContext;   //  アプリケーションのコンテキスト
    private SharedPreferences mPrefs;   //  preferences

    /**
        シングルトンのインスタンスを初期化する

        @param context アプリケーションのコンテキストを指定する
    */
    public static void initialize(Context context) {
        // Calling initialize() again replaces the instance held by earlier callers of
        // getInstance().
        sInstance = new AppSiteSettings(context);

        sInstance.setAutoUpdate(sInstance.getAutoUpate());
        sInstance.setAutoUpdateTime(sInstance.getAutoUpdateTime());
        sInstance.setNotifyCreated(sInstance.getNotifyCreated());
        sInstance.setNotifyUpdated(sInstance.getNotifyUpdated());
    }

    /**
        設定に関するインスタンスを返す

        @return AppSiteSettings インスタンス
    */
    public static AppSiteSettings getInstance() {
        return sInstance;
    }

    /**
        @brief 環境設定を操作するクラス
        @param context アプリケーションコンテキスト
    */
    private AppSiteSettings(Context context) {
        // The application context is kept instead of the passed one, so the singleton does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();

        // The preference key strings used below must equal the keys in ImportSpecFactory.SPECS, or
        // import and export will not find them.
        mPrefs = mContext.getSharedPreferences("jp.co.velralio.isdk.appsite_preferences", Context.MODE_PRIVATE);
    }

    /**
        @brief 環境設定の保存先
        @return SharedPreferences.
    */
    public SharedPreferences getPreferences() {
        return mPrefs;
    }

    /**
     * 管轄地域の取得
     * @see SharedPreferences
     * @return 地域コード
     */
    public String getRegionCode() {
        // A key that was never stored yields an empty string.
        return mPrefs.getString("region_code_app", "");
    }

    /**
        管轄地域の保存
        @param regionCode 地域コード
        @return 常に true を返す
    */
    public boolean setRegionCode(String regionCode) {
        // apply() writes asynchronously, so true is returned before the value reaches disk.
        mPrefs.edit().putString("region_code_app", regionCode).apply();
        return true;
    }

    /**
        取次店の取得

        @return 取次店コード
        @see SharedPreferences
    */
    public String getDealerCode() {
        return mPrefs.getString("dealer_code_app", "");
    }

    /**
     * 取次店の保存
     * @return 常に true を返す
     * @param dealerCode 取次店コード
     * @see SharedPreferences
     */
    public boolean setDealerCode(String dealerCode) {
        mPrefs.edit().putString("dealer_code_app", dealerCode).apply();
        return true;
    }

    /**
        自動アップデートの有効無効を取得する

        @return true の場合自動更新を行う
    */
    public boolean getAutoUpate() {
        // Defaults to true when the key has never been stored.
        return mPrefs.getBoolean("auto_update", true);
    }

    /**
        自動アップデート設定の保存

        @param autoUpdate
            true を指定した場合、自動的にアップデートを確認する
            false を指定した場合は自動的にアップデートを確認しない
        @see SharedPreferences
    */
    public void setAutoUpdate(boolean autoUpdate) {
        // The value is written and logged only when it changes. commit() writes synchronously.
        if (autoUpdate != getAutoUpate()) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("auto_update", autoUpdate);
            editor.commit();

            Log.i(TAG, "Setting auto_update is replaced by [" + autoUpdate + "]");
        }
    }

    /**
        自動アップデートの設定を行う

        @param autoUpdate 自動アップデートを設定する場合は true、禁止する場合は false を指定する
        @return 成功した場合は true を返す、失敗した場合は false を返す
    */
    public boolean setAutoUpdate(String autoUpdate) {
        // Returns false for null or for any text that parseBoolean rejects. The stored value is
        // then left unchanged.
        boolean success = false;

        if (autoUpdate != null) {
            try {
                setAutoUpdate(parseBoolean(autoUpdate));
                success = true;
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to set auto_update. "
                    + e.getClass().getCanonicalName() + ": " + e.getMessage());
            }
        }

        return success;
    }

    /**
        自動アップデートを実行する時間を取得する

        @return 自動アップデート実行時間
        @see SharedPreferences
    */
    public int getAutoUpdateTime() {
        // Defaults to 1 when the key has never been stored. Neither this method nor the setter
        // checks a range.
        return mPrefs.getInt("auto_update_time", 1);
    }

    /**
        自動アップデートを実行する時間を設定する

        @param time 実行する時刻
        @see SharedPreferences
    */
    public void setAutoUpdateTime(int time) {
        if (time != getAutoUpdateTime()) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("auto_update_time", time);
            editor.commit();

            Log.i(TAG, "Setting auto_update_time is replaced by [" + time + "]");
        }
    }

    /**
        自動アップデートを実行する時間を設定する

        @param time 実行する時刻
        @return 成功した場合は true を返す、失敗した場合は false を返す
    */
    public boolean setAutoUpdateTime(String time) {
        boolean success = false;

        if (time != null) {
            try {
                // Integer.parseInt throws NumberFormatException for "", " 3", "1.5" or anything
                // beyond int range. The catch turns that into false.
                setAutoUpdateTime(Integer.parseInt(time));
                success = true;
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to set auto_update_time. "
                    + e.getClass().getCanonicalName() + ": " + e.getMessage());
            }
        }

        return success;
    }

    /**
        新規公開通知を行うかを取得する

        @return true の場合は新規公開アプリがあった場合に通知を行う
        @see SharedPreferences
    */
    public boolean getNotifyCreated() {
        return mPrefs.getBoolean("notify_created", true);
    }

    /**
        新規公開があった場合に通知を行うか設定を行う

        @param notifyCreated
            true を指定した場合、新規公開通知を行う
            false を指定した場合は新規公開通知を行わない
        @see SharedPreferences
    */
    public void setNotifyCreated(boolean notifyCreated) {
        if (notifyCreated != getNotifyCreated()) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("notify_created", notifyCreated);
            editor.commit();

            Log.i(TAG, "Setting notify_created is replaced by [" + notifyCreated + "]");
        }
    }

    /**
        新規公開があった場合に通知を行うか設定を行う

        @param notifyCreated 新規公開時に通知を行う場合は true、禁止する場合は false を指定する
        @return 成功した場合は true を返す、失敗した場合は false を返す
    */
    public boolean setNotifyCreated(String notifyCreated) {
        boolean success = false;

        if (notifyCreated != null) {
            try {
                setNotifyCreated(parseBoolean(notifyCreated));
                success = true;
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to set notify_created. "
                    + e.getClass().getCanonicalName() + ": " + e.getMessage());
            }
        }

        return success;
    }

    /**
        アップデートがあった場合に通知を行うかを取得する

        @return true の場合はアプリのアップデートがあった場合に通知を行う
        @see SharedPreferences
    */
    public boolean getNotifyUpdated() {
        return mPrefs.getBoolean("notify_updated", true);
    }

    /**
        アップデートがあった場合に通知を行うか設定を行う

        @param notifyUpdated
            true を指定した場合、アップデート通知を行う
            false を指定した場合はアップデート通知を行わない
        @see SharedPreferences
    */
    public void setNotifyUpdated(boolean notifyUpdated) {
        if (notifyUpdated != getNotifyUpdated()) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("notify_updated", notifyUpdated);
            editor.commit();

            Log.i(TAG, "Setting notify_updated is replaced by [" + notifyUpdated + "]");
        }
    }

    /**
        アップデートがあった場合に通知を行うか設定を行う

        @param notifyUpdated アプリ更新があった場合に通知する場合は true、禁止する場合は false を指定する
        @return 成功した場合は true を返す、失敗した場合は false を返す
    */
    public boolean setNotifyUpdated(String notifyUpdated) {
        boolean success = false;

        if (notifyUpdated != null) {
            try {
                setNotifyUpdated(parseBoolean(notifyUpdated));
                success = true;
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to set notify_updated. "
                    + e.getClass().getCanonicalName() + ": " + e.getMessage());
            }
        }

        return success;
    }

    /**
        "true" か "false" (大文字小文字を問わない) を boolean に変換する

        @throws IllegalArgumentException それ以外の文字列の場合
    */
    private static boolean parseBoolean(String value) {
        // This is stricter than Boolean.parseBoolean, which maps any text other than "true" to
        // false. Here "yes" or "" throws instead of quietly becoming false.
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            throw new IllegalArgumentException("not a boolean [" + value + "]");
        }
        return Boolean.parseBoolean(value);
    }

    /**
        通知設定を取得する
        @return NoticeSetting インスタンス
        @see NoticeSetting
    */
    public NoticeSetting getNoticeSetting() {
        // This is a snapshot; later setting changes do not update it.
        NoticeSetting set = new NoticeSetting();
        set.notifyCreated = getNotifyCreated();
        set.notifyUpdated = getNotifyUpdated();
        return set;
    }

    /**
        通知設定
    */
    public class NoticeSetting {
        private boolean     notifyCreated;   //  新規公開通知を行う
        private boolean     notifyUpdated;   //  アップデート通知を行う

        /**
            新規公開に関する設定を取得する

            @return 新規公開通知を行う場合は true
        */
        public boolean getNotifyCreated() {
            return notifyCreated;
        }

        /**
            アップデートに関する設定を取得する

            @return アップデート通知を行う場合は true
        */
        public boolean getNotifyUpdated() {
            return notifyUpdated;
        }

        /**
            アップデートか新規公開の設定が一つでも有効である場合は true を返す
        */
        public boolean isAnyNoticeEnabled() {
            return notifyCreated || notifyUpdated;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
