/*
 * Constants shared by the module's import and export code: module ID and log settings, the four
 * CSV file names, the target value and the import result codes.
 */
package jp.co.velralio.isdk.appsite.kitting;

public class ImportDefine {

    public static final String MODULE_ID = "M_AppSite";

    public static final String LOG_TAG = "AppSite";
    public static final boolean MT_DEBUG = false;
    public static final boolean LOG_ENABLED = true;

    public static final String IMPORT_FILE_NAME = "android_" + "appsite" + "_import.csv";
    public static final String EXPORT_FILE_NAME = "android_" + "appsite" + "_export.csv";
    public static final String IMPORT_RESULT_FILE_NAME = "android_" + "appsite" + "_import_result.csv";
    public static final String EXPORT_RESULT_FILE_NAME = "android_" + "appsite" + "_export_result.csv";
    public static final int IMPEXP_TARGET_ALL_RESOURCE = 6;//"2 + 4";
    // 2 + 4; 選択されたリソースを実行 , 選択されていないリソースを実行
    public static final int IMPEXP_TARGET_NON_SECURE_RESOURCE = 6;//"2 + 4";


    /**
     * These codes fill the second column of the import result file. ImportFileReader writes 2, 4
     * and 6 itself; callers pass the others through writeResultSettingItem.
     */
    public static final int IMPORT_RESULT_SUCCESS = 0; // 正常
    public static final int IMPORT_RESULT_INVALID_VALUE = 2; // 項目値不正
    public static final int IMPORT_RESULT_PERMISSION_ERROR = 3; // パーミッションエラー
    public static final int IMPORT_RESULT_NOT_EXIST = 4; // 対象無し
    public static final int IMPORT_RESULT_INTERLOCKERROR = 5; // 連動エラー
    public static final int IMPORT_RESULT_OTHER_ERROR = 6; // その他エラー
}
