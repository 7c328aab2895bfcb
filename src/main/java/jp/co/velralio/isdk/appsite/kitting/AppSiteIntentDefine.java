/*
 * Defines the intent action names and the extra keys and values used to exchange import and export
 * requests, responses and an end notification. Anyone who builds or reads these intents must use
 * the same strings and numbers, so changing a value breaks the exchange.
 */
package jp.co.velralio.isdk.appsite.kitting;

public class AppSiteIntentDefine {

    public static final String ACTION_REQUEST_EXPORT_PRE_COMFIRM =
        "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM";
    public static final String ACTION_REQUEST_IMPORT_PRE_COMFIRM =
        "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM";
    public static final String ACTION_REQUEST_EXPORT_COMFIRM =
        "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM";
    public static final String ACTION_REQUEST_IMPORT_ITEM =
        "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM";
    public static final String ACTION_REQUEST_IMPEXP_GET_RESOURCE =
        "jp.co.velralio.advop.impexpservice.controllerneed.IMPEXP_GET_RESOURCE";
    public static final String ACTION_NOTIFY_IMPEXP_END =
        "jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END";
    public static final String ACTION_RESPONSE_EXPORT_ITEM =
        "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM";
    public static final String ACTION_RESPONSE_IMPORT_RETURN =
        "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN";
    public static final String ACTION_RESPONSE_IMPORT_ITEM_RES =
        "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES";

    /**
     * The actionKind extra carries 1 for import and 2 for export.
     */
    public static final String EXTRA_KEY_ACTION_KIND = "actionKind";
    public static final int EXTRA_VALUE_ACTION_KIND_IMPORT = 1;
    public static final int EXTRA_VALUE_ACTION_KIND_EXPORT = 2;

    public static final String EXTRA_KEY_EXPORT_LANG = "lang";
    public static final String EXTRA_KEY_EXPORT_TOTAL_NUMBER_LIST = "totalNum";
    public static final String EXTRA_KEY_EXPORT_CAN_EXPORT_LIST = "canExport";
    public static final String EXTRA_KEY_EXPORT_LIMIT_SECONDS_LIST = "limitSeconds";
    public static final String EXTRA_KEY_EXPORT_FILE_PATH = "filePath";
    public static final String EXTRA_KEY_PACKAGE_NAME_LIST = "packageName";
    public static final String EXTRA_KEY_EXPORT_MODULE_ID = "mId";
    public static final String EXTRA_KEY_MODULE_ID_LIST = "mIdList";
    public static final String EXTRA_KEY_EXPORT_SETTINGS_TARGET = "exportTarget";
    public static final String EXTRA_KEY_EXPORT_RESULT_FILE_PATH = "resultFilePath";

    /**
     * The target extra takes 1, 2 or 3. The exportTarget values below reuse 1 and 2, so compare a
     * number only against the key it came with.
     */
    public static final String EXTRA_KEY_IMPEXP_TARGET = "target";
    public static final int EXTRA_VALUE_IMPEXP_TARGET_ALL = 1;
    public static final int EXTRA_VALUE_IMPEXP_TARGET_EXIST_RESOURCE = 2;
    public static final int EXTRA_VALUE_IMPEXP_TARGET_NOT_EXIST_RESOURCE = 3;
    public static final int EXTRA_VALUE_EXPORT_SETTINGS_TARGET_DEFAULT = 1;
    public static final int EXTRA_VALUE_EXPORT_SETTINGS_TARGET_SERVICE = 2;

    /**
     * Several import keys share strings with export keys: "filePath", "limitSeconds", "mId",
     * "mIdList", "resultFilePath" and "totalNum". Only the action tells them apart, so one set of
     * extras cannot hold an import value and an export value under the same name.
     */
    public static final String EXTRA_KEY_IMPORT_FILE_PATH = "filePath";
    public static final String EXTRA_KEY_IMPORT_LIMIT_SECONDS = "limitSeconds";
    public static final String EXTRA_KEY_IMPORT_MODULE_ID_RET = "mId";
    public static final String EXTRA_KEY_IMPORT_MODULE_ID_RES = "mIdList";
    public static final String EXTRA_KEY_IMPORT_RESULT_FILE_PATH = "resultFilePath";

    /**
     * The value 1 means the request can run and 0 means it cannot.
     */
    public static final int EXTRA_VALUE_IMPEXP_CAN_EXECUTE = 1;
    public static final int EXTRA_VALUE_IMPEXP_CAN_NOT_EXECUTE = 0;

    /**
     * These keys name what a resource request asks for: resource IDs, whether a file path is
     * needed, and whether secret or unique data is included.
     */
    public static final String EXTRA_KEY_RESOURCE_ID_LIST = "resourceID";
    public static final String EXTRA_KEY_RESOURCE_IS_NEED_FILE_PATH = "isNeedFilePath";
    public static final String EXTRA_KEY_IS_NEED_SECRET_INFO = "isNeedSercretInfo";
    public static final String EXTRA_KEY_IS_NEED_UNIQUE_INFO = "isNeedUniqueInfo";

    public static final String EXTRA_KEY_RESOURCE_FILE_VERSION_LIST = "version";

    public static final String EXTRA_KEY_INPORT_SUCCESS_COUNT = "successCount";
    public static final String EXTRA_KEY_IMPORT_TOTAL_NUMBER = "totalNum";

    /**
     * This key has the same string as EXTRA_KEY_EXPORT_CAN_EXPORT_LIST, so both constants name one
     * extra.
     */
    public static final String EXTRA_KEY_IMPORT_CAN_IMPORT_LIST = "canExport";

}
