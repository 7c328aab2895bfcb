/*
 * Answers an import/export controller's broadcasts for the module "M_AppSite". The import and
 * export pre-confirm actions append this module's id, an execute or not-execute flag and, for
 * export, an item count to the ordered broadcast's result extras. The import-item and
 * export-confirm actions start AppSiteImpService with the request's extras, and the end
 * notification deletes the temporary CSV files and stops that service. getTargetNum turns an
 * export-target and target pair into an item count, and the _has_error flag, cleared at the start
 * of each onReceive, forces that count to 0 and the pre-confirm answers to not-execute.
 */
package jp.co.velralio.isdk.appsite.kitting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class AppSiteImpReceiver extends BroadcastReceiver {
    /**
     * Error state shared by onReceive and getTargetNum; while true, counts become 0 and the
     * pre-confirm branches answer not-execute.
     */
    private Boolean _has_error = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every action, including ones no branch handles, before the error flag is
        // cleared.
        AppSiteSettings.initialize(context);
        _has_error = false;
        if (intent != null) {
            String action = intent.getAction();
            if ("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM".equals(action)) {
                Log.i("AppSite","receive ACTION_REQUEST_IMPORT_PRE_COMFIRM !!");
                // getResultExtras(true) returns an empty bundle when none exists; in that case the
                // lists below are null and this module adds nothing.
                Bundle bundle = getResultExtras(true);
                if (bundle != null) {
                    // The lists are parallel by index: entry i of mIdList belongs with entry i of
                    // canExport, so each add to one needs a matching add to the other to keep them
                    // aligned.
                    ArrayList<String> mIdList = bundle.getStringArrayList("mIdList");
                    ArrayList<Integer> canImportList = bundle.getIntegerArrayList("canExport");
                    if (mIdList != null && canImportList != null) {
                        boolean canImport = true;
                        boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
                        int target = intent.getIntExtra("target", -1);
                        getTargetNum(AppSiteIntentDefine.EXTRA_VALUE_EXPORT_SETTINGS_TARGET_DEFAULT, target, isNeedSercretInfo);
                        // エラー時は取り込み対象外にする.
                        if (_has_error)
                            canImport = false;
                        Log.i("AppSite", "Pre IMPORT");
                        Log.i("AppSite", "  >Module ID  = " + "M_AppSite");
                        // The module id is appended whether or not import can run; only the flag
                        // differs.
                        mIdList.add("M_AppSite");
                        bundle.putStringArrayList("mIdList", mIdList);
                        if (canImport == false) {
                            canImportList.add(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_NOT_EXECUTE);
                            Log.i("AppSite", "  >canImport = " + String.valueOf(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_NOT_EXECUTE));
                        } else {
                            canImportList.add(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_EXECUTE);
                            Log.i("AppSite", "  >canImport = " + String.valueOf(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_EXECUTE));
                        }
                        // Import flags go back under the same "canExport" key the export
                        // pre-confirm uses, and the put calls write the grown lists back into the
                        // result extras.
                        bundle.putIntegerArrayList("canExport", canImportList);
                    }

                }
            } else if ("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM".equals(action)){
                Log.i("AppSite","receive ACTION_REQUEST_IMPORT_ITEM !!");
                String filePath = intent.getStringExtra("filePath");
                boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
                boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
                int target = intent.getIntExtra("target", -1);
                // Import requests are counted against the default export target; the count travels
                // to the service as "totalNum", where it is replaced by the count read from the
                // file when the two differ.
                int importNum = getTargetNum(AppSiteIntentDefine.EXTRA_VALUE_EXPORT_SETTINGS_TARGET_DEFAULT, target, isNeedSercretInfo);

                // The service gets the same action string, which its onStartCommand uses to pick
                // the import path.
                Intent service = new Intent(context, AppSiteImpService.class);
                service.setAction(action);
                service.putExtra("filePath", filePath);
                service.putExtra("isNeedSercretInfo", isNeedSercretInfo);
                service.putExtra("isNeedUniqueInfo", isNeedUniqueInfo);
                service.putExtra("target", target);
                service.putExtra("totalNum", importNum);
                context.startService(service);
                Log.i("AppSite","startService !!");
            } else if ("jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END".equals(action)) {
                // actionKind is -1 when the extra is absent; only the files of the matching kind
                // are deleted, but the service is stopped whatever the kind.
                int actionKind = intent.getIntExtra("actionKind", -1);
                if (AppSiteIntentDefine.EXTRA_VALUE_ACTION_KIND_IMPORT == actionKind) {
                    // Same result path the service writes during import.
                    deleteFile(context.getFilesDir().getPath() + "/android_appsite_import_result.csv");
                } else if (AppSiteIntentDefine.EXTRA_VALUE_ACTION_KIND_EXPORT == actionKind) {
                    // Export leaves two files, the data CSV and its result CSV, both written by
                    // the service.
                    deleteFile(context.getFilesDir().getPath() + "/android_appsite_export.csv");
                    deleteFile(context.getFilesDir().getPath() + "/android_appsite_export_result.csv");
                }
                Intent service = new Intent(context, AppSiteImpService.class);
                context.stopService(service);
            } else if ("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM".equals(action)) {
                Log.i("AppSite","receive ACTION_REQUEST_EXPORT_PRE_COMFIRM !!");
                Bundle bundle = getResultExtras(true);
                if (bundle != null) {
                    ArrayList<String> mIdList = bundle.getStringArrayList("mIdList");
                    ArrayList<Integer> canExportList = bundle.getIntegerArrayList("canExport");
                    // A third parallel list; export pre-confirm needs all three present before
                    // adding anything.
                    ArrayList<Integer> totalNumList = bundle.getIntegerArrayList("totalNum");
                    if (mIdList != null && canExportList != null && totalNumList != null) {
                        boolean canExport = true;
                        int exportTarget = intent.getIntExtra("exportTarget", -1);
                        boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
                        int target = intent.getIntExtra("target", -1);
                        // exportTarget is -1 when absent, and getTargetNum returns 0 unless it is
                        // the default or service target.
                        int exportNum = getTargetNum(exportTarget, target, isNeedSercretInfo);
                        // エラー時はエクスポート対象外にする.
                        if (_has_error)
                            canExport = false;
                        Log.i("AppSite","pre EXPORT");
                        Log.i("AppSite","  >Module ID  = " + "M_AppSite");
                        mIdList.add("M_AppSite");
                        if (canExport == true) {
                            canExportList.add(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_EXECUTE);
                            totalNumList.add(exportNum);
                            Log.i("AppSite","  >canExport  = " + String.valueOf(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_EXECUTE));
                            Log.i("AppSite","  >target num = " + String.valueOf(exportNum));
                        } else {
                            canExportList.add(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_NOT_EXECUTE);
                            // A 0 count is still appended so totalNum stays aligned with mIdList
                            // and canExport.
                            totalNumList.add(0);
                            Log.i("AppSite","  >canExport  = " + String.valueOf(AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_CAN_NOT_EXECUTE));
                            Log.i("AppSite","  >target num = " + String.valueOf(0));
                        }
                        bundle.putStringArrayList("mIdList", mIdList);
                        bundle.putIntegerArrayList("canExport", canExportList);
                        bundle.putIntegerArrayList("totalNum", totalNumList);
                    }
                }
            } else if ("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM".equals(action)) {
                Log.i("AppSite","receive ACTION_REQUEST_EXPORT_COMFIRM !!");
                Bundle bundle = getResultExtras(true);
                if (bundle != null) {
                    ArrayList<String> mIdList = bundle.getStringArrayList("mIdList");
                    ArrayList<Integer> totalNumList = bundle.getIntegerArrayList("totalNum");
                    ArrayList<Integer> limitSecondsList = bundle.getIntegerArrayList("limitSeconds");
                    if (mIdList != null && limitSecondsList != null && totalNumList != null) {
                        // These extras are read again here and forwarded unchanged to the service,
                        // which carries out the export.
                        int exportTarget = intent.getIntExtra("exportTarget", -1);
                        boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
                        boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
                        int target = intent.getIntExtra("target", -1);
                        int language = intent.getIntExtra("lang", 0);
                        int exportNum = getTargetNum(exportTarget, target, isNeedSercretInfo);
                        Log.i("AppSite","EXPORT");
                        Log.i("AppSite","  >Module ID  = " + "M_AppSite");
                        Log.i("AppSite","  >target num = " + String.valueOf(exportNum));
                        mIdList.add("M_AppSite");
                        totalNumList.add(exportNum);
                        // This module always reports a limit of 0 seconds.
                        limitSecondsList.add(0);
                        bundle.putStringArrayList("mIdList", mIdList);
                        bundle.putIntegerArrayList("totalNum", totalNumList);
                        bundle.putIntegerArrayList("limitSeconds", limitSecondsList);
                        // The module is listed with its count even when that count is 0, but the
                        // service is started, and so a later export-item broadcast can follow,
                        // only when there is something to export.
                        if (exportNum > 0) {
                            Intent service = new Intent(context, AppSiteImpService.class);
                            service.setAction(action);
                            service.putExtra("exportTarget", exportTarget);
                            service.putExtra("isNeedSercretInfo", isNeedSercretInfo);
                            service.putExtra("isNeedUniqueInfo", isNeedUniqueInfo);
                            service.putExtra("target", target);
                            service.putExtra("lang", language);
                            context.startService(service);
                            Log.i("AppSite","startService !!");
                        }
                    }

                }
            }
        }
    }

    /**
     * Gives 6 for the default or service export target when target is ALL, EXIST_RESOURCE or any
     * other unlisted value, 0 for NOT_EXIST_RESOURCE, and 0 for any other export target; the
     * secret-info flag yields 6 either way. The error check runs last and overrides all of these.
     * E.g. (SERVICE, NOT_EXIST_RESOURCE) gives 0, and (DEFAULT, ALL) gives 6, the same as the six
     * keys the service exports.
     */
    private int getTargetNum(int exportTarget, int target, Boolean isNeedSercretInfo) {
        int targetNum = 0;
        if (AppSiteIntentDefine.EXTRA_VALUE_EXPORT_SETTINGS_TARGET_DEFAULT == exportTarget || AppSiteIntentDefine.EXTRA_VALUE_EXPORT_SETTINGS_TARGET_SERVICE == exportTarget) {
            if (AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_TARGET_ALL == target || AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_TARGET_EXIST_RESOURCE == target) {
                if (true == isNeedSercretInfo) {
                    targetNum = 6;
                } else {
                    targetNum = 6;
                }
            } else if (AppSiteIntentDefine.EXTRA_VALUE_IMPEXP_TARGET_NOT_EXIST_RESOURCE == target) {
                targetNum = 0;
            } else {
                targetNum = 6;
            }
        }
        if (_has_error)
            targetNum = 0;
        return targetNum;
    }
    /**
     * A missing file is skipped.
     */
    private void deleteFile(String deleteFileFullPath){
        File delete_file_obj = new File(deleteFileFullPath);
        if(delete_file_obj.exists()){
            delete_file_obj.delete();
        }
    }
}
