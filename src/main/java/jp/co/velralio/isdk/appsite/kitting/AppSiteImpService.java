/*
 * Carries out the controller's import or export of six app settings. onStartCommand rebuilds the
 * spec map and dispatches on the action. Import counts the items in the given file, applies each
 * key to AppSiteSettings, writes a per-key result file, and broadcasts an item response followed
 * by a return message with the success count. Export writes the current settings to a data CSV and
 * a result CSV through ExportFileWriter, broadcasts both paths and stops the service. _hasError is
 * cleared for each command and set when a file cannot be opened, which skips the per-key work.
 */
package jp.co.velralio.isdk.appsite.kitting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AppSiteImpService extends Service implements PreferenceKeys {
	private static final String TAG = "AppSite";

    /**
     * Rebuilt on every start command and handed to both the import reader and the export writer.
     */
    private Map<String, ImportSpec> _specs;
    private boolean _hasError;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

        _hasError = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared for each command because the service instance, and so this field, lives on
        // across start commands.
        _hasError = false;
		if (intent != null) {
			String action = intent.getAction();

            // Built before the action is checked, so it is refreshed even for actions neither path
            // handles.
            _specs = ImportSpecFactory.createImportExportSpecs();
			if ("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM".equals(action)) {
                doExport(this, intent);
            } else if ("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM".equals(action)) {
                doImport(this, intent);
            }
        }

		// START_NOT_STICKY: if the process is killed, the service is not restarted until a new
		// start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    private void doImport(Context context, Intent intent) {
		boolean isIncludeSecureData = intent.getBooleanExtra("isNeedSercretInfo", false);
        // A missing target here means ALL, unlike the receiver, which reads a missing target as
        // -1.
        int target = intent.getIntExtra("target", AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_TARGET_ALL);
        String importFilePath = intent.getStringExtra("filePath");
        // The receiver's estimate gives way to a count taken from the file itself, which also
        // depends on the secure-data flag; e.g. a sent 6 against 4 counted items reports 4.
        int importTotalNum = intent.getIntExtra("totalNum", 6);
        int tmpImportTotalNum = ImportFileReader.countImportItemNum(importFilePath, isIncludeSecureData);
        if (importTotalNum != tmpImportTotalNum) {
            importTotalNum = tmpImportTotalNum;
            Log.i(TAG, "importTotalNum=" + importTotalNum);
        }

        Log.i(TAG, "service doImport() importFilePath=" + importFilePath);

        // Send Import Item Response.
        Intent irIntent = new Intent();
        String mIdList = "M_AppSite";
        int limitSeconds = 0;
        // The item response goes out before the file is processed; the return broadcast follows
        // once every key has been applied.
        irIntent.setAction("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES");
        irIntent.putExtra("mIdList", mIdList);
        irIntent.putExtra("limitSeconds", limitSeconds);
        irIntent.putExtra("totalNum", importTotalNum);
        sendBroadcast(irIntent);

        Log.i(TAG,"send IMPORT_ITEM_RES.");
        Log.i(TAG,"    mIdList  = " + mIdList);
        Log.i(TAG,"    limitSec = " + Integer.valueOf(limitSeconds));
        Log.i(TAG,"    totalNum = " + Integer.valueOf(importTotalNum));

        // Send Return.
        Intent intentReturn = new Intent();
        String mId = "M_AppSite";
        // Same result path the receiver deletes when the import ends.
        String resultFilePath = context.getFilesDir().getPath() + "/android_appsite_import_result.csv";
        int successCount = 0;
        ImportFileReader importFile = null;
        try {
            importFile = new ImportFileReader(context,
                    importFilePath, resultFilePath, _specs);

        } catch (IOException e) {
            Log.e(TAG, "Import file error. (" + importFilePath + ")");
            _hasError = true;
            resultFilePath = "";
        }
        if (_hasError == false && importFile != null) {
            Set<String> keys = importFile.getSettingKeys();
            for (Iterator<String> ite = keys.iterator(); ite.hasNext();) {
                String key = ite.next();
                // Every key's result code goes into the result file, whether it succeeded or not,
                // but only SUCCESS is counted; e.g. six keys with five accepted give successCount
                // 5.
                int ret = setSettingForImport(context, key, importFile.getSetting(key), isIncludeSecureData, target);

                if (ret == ImportDefine.IMPORT_RESULT_SUCCESS) {
                    successCount++;
                }
                importFile.writeResultSettingItem(key, ret);
            }

            File file = new File(resultFilePath);
            // The second call, with ownerOnly false, makes the result file readable by other apps,
            // including the controller that receives its path.
            file.setReadable(true, true);
            file.setReadable(true, false);
            // A reader that wrote no result lines reports an empty path instead of an empty file.
            if (importFile.isWrittenResultFile() == false) {
            	resultFilePath = "";
            }
        }
        // Closed whenever it was opened, including the error path.
        if (importFile != null) {
        	importFile.close();
        }

        intentReturn.setAction("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN");
        intentReturn.putExtra("mId", mId);
        intentReturn.putExtra("resultFilePath", resultFilePath);
        intentReturn.putExtra("successCount", successCount);
        sendBroadcast(intentReturn);

        Log.i(TAG,"send IMPORT_RETURN.");
        Log.i(TAG,"   mId            = " + mId);
        Log.i(TAG,"   resultFilePath = " + resultFilePath);
        Log.i(TAG,"   successCount   = " + Integer.valueOf(successCount));
    }

	/**
	 * Unlike import, export ends by stopping the service; the import path is stopped by the
	 * receiver's end notification instead.
	 */
	private void doExport(Context context, Intent intent) {
		boolean isIncludeSecureData = intent.getBooleanExtra("isNeedSercretInfo", false);

		Log.i(TAG, "service doExport() Secure=" + String.valueOf(isIncludeSecureData));
		// Export item
		Intent eiIntent = new Intent();
		String mId = "M_AppSite";
		String exportFilePath = context.getFilesDir().getPath() + "/android_appsite_export.csv";
		String resultFilePath = context.getFilesDir().getPath() + "/android_appsite_export_result.csv";
		ExportFileWriter exportFile = null;
        boolean setResult;
        try {
            // These file names must stay in step with exportFilePath and resultFilePath above and
            // with the names the receiver deletes.
            exportFile = new ExportFileWriter(context,
                    "android_appsite_export.csv",
                    "android_appsite_export_result.csv",
                    _specs);
        } catch (IOException e) {
            _hasError = true;
            Log.e(TAG, "Export file create error.");
        }

        // If the writer could not be created, no export-item broadcast is sent, but the service
        // still stops below.
        if (_hasError == false && exportFile != null) {
            Map<String, String> values = getSettings(context, isIncludeSecureData);
            Set<String> keys = values.keySet();
            for (Iterator<String> ite = keys.iterator(); ite.hasNext();) {
                String key = ite.next();
                setResult = exportFile.writeSettingItem(key, values.get(key));
                // Each key's write result is recorded in the result file as well as logged.
                exportFile.writeResultSettingItem(key, setResult);
                Log.i(TAG, "EXP(" + key + ", " + values.get(key) + "): " + setResult);
            }
            // Closed before the broadcast, so the files are complete by the time their paths are
            // announced.
            exportFile.close();

            eiIntent.setAction("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM");
            eiIntent.putExtra("mId", mId);
            eiIntent.putExtra("filePath", exportFilePath);
            eiIntent.putExtra("resultFilePath", resultFilePath);
            sendBroadcast(eiIntent);

            Log.i(TAG,"send RESPONSE_EXPORT_ITEM.");
            Log.i(TAG,"   exportFilePath = " + exportFilePath);
            Log.i(TAG,"   resultFilePath = " + resultFilePath);
        }

        stopSelf();
	}

    /**
     * A LinkedHashMap keeps the six keys in insertion order, so rows are written in that order,
     * and the key names match the ones setSettingForImport accepts. A null context or settings
     * instance gives an empty map and so an export with no rows.
     */
    private Map<String, String> getSettings(Context context, boolean isIncludeSecureData) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (context != null) {
            AppSiteSettings appSiteSetting = AppSiteSettings.getInstance();
            if (appSiteSetting != null) {
                values.put("region_code_app", appSiteSetting.getRegionCode());
                values.put("dealer_code_app", appSiteSetting.getDealerCode());
                values.put("auto_update", Boolean.toString(appSiteSetting.getAutoUpate()));
                values.put("auto_update_time", Integer.toString(appSiteSetting.getAutoUpdateTime()));
                values.put("notify_created", Boolean.toString(appSiteSetting.getNotifyCreated()));
                values.put("notify_updated", Boolean.toString(appSiteSetting.getNotifyUpdated()));
            }
        }
        return values;
    }

    /**
     * Returns OTHER_ERROR when the context is null, the target is neither ALL nor EXIST_RESOURCE,
     * or the settings instance is null. Otherwise it returns INVALID_VALUE when the key is unknown
     * or its setter returns false, and SUCCESS when the setter returns true. E.g. target
     * NOT_EXIST_RESOURCE gives OTHER_ERROR for every key, so successCount stays 0.
     */
    private int setSettingForImport(Context context, String key, String value, boolean isIncludeSecureData, int target) {
        // returned when the setting was not processed
        int result = ImportDefine.IMPORT_RESULT_OTHER_ERROR;
        int ret = ImportDefine.IMPORT_RESULT_INVALID_VALUE;
        boolean setResult = false;

        if (context != null
                && (target == AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_TARGET_ALL || target == AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_TARGET_EXIST_RESOURCE)) {
            AppSiteSettings appSiteSetting = AppSiteSettings.getInstance();
            if (appSiteSetting != null) {
            	if (key.equals("region_code_app")) {
                    setResult = appSiteSetting.setRegionCode(value);
                    Log.i(TAG, "IMP(" + key + ", " + value + "): " + setResult);
                } else if (key.equals("dealer_code_app")) {
                    setResult = appSiteSetting.setDealerCode(value);
                    Log.i(TAG, "IMP(" + key + ", " + value + "): " + setResult);
                } else if ("auto_update".equals(key)) {
                    setResult = appSiteSetting.setAutoUpdate(value);
                    Log.i(TAG, "IMP(" + key + ", " + value + "): " + setResult);
                } else if ("auto_update_time".equals(key)) {
                	setResult = appSiteSetting.setAutoUpdateTime(value);
                    Log.i(TAG, "IMP(" + key + ", " + value + "): " + setResult);
                } else if ("notify_created".equals(key)) {
                    setResult = appSiteSetting.setNotifyCreated(value);
                    Log.i(TAG, "IMP(" + key + ", " + value + "): " + setResult);
                } else if ("notify_updated".equals(key)) {
                    setResult = appSiteSetting.setNotifyUpdated(value);
                    Log.i(TAG, "IMP(" + key + ", " + value + "): " + setResult);
                }

                if (setResult == true) {
                    ret = ImportDefine.IMPORT_RESULT_SUCCESS;
                }
                result = ret;
            }
        }

        return result;
    }
}
