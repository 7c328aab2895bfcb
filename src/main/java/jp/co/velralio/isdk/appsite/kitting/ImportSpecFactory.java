/*
 * Builds the import/export spec map from a fixed table of preference key, setting ID, three flags
 * and name resource. It also checks whether a given ID appears in that table.
 */
package jp.co.velralio.isdk.appsite.kitting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.isdk.appsite.R;

class ImportSpecFactory implements PreferenceKeys{
    /**
     * The column order must match the casts in createImportExportSpecs. The literals autobox to
     * Boolean and Integer, so a value of the wrong type fails with a ClassCastException when the
     * map is built.
     */
    private static final Object[][] SPECS = {
        // キーとprefId、機密区分、固有区分、バイナリ区分、項目名IDの組
        { "region_code_app", "90000000", false, false, false, R.string.Zoo_Chth_Dev_01_00034}
        , { "dealer_code_app", "90000001", false, false, false, R.string.Zoo_Chth_Dev_01_00036}
        , { "auto_update", "90000002", false, false, false, R.string.Zoo_Chth_Dev_01_00062}
        , { "auto_update_time", "90000003", false, false, false, R.string.Zoo_Chth_Dev_01_00057}
        , { "notify_created", "90000004", false, false, false, R.string.Zoo_Chth_Dev_01_00060}
        , { "notify_updated", "90000005", false, false, false, R.string.Zoo_Chth_Dev_01_00061}
    };
    /**
     * Returns a new HashMap keyed by preference key on each call, so callers may change their
     * copy.
     */
    public static Map<String, ImportSpec> createImportExportSpecs() {
        Map<String, ImportSpec> specs = new HashMap<String, ImportSpec>();
        for (int i = 0; i < SPECS.length; i++) {
            specs.put((String) SPECS[i][0],
                new ImportSpecImpl((String) SPECS[i][1], (Boolean) SPECS[i][2],
                    (Boolean) SPECS[i][3], (Boolean) SPECS[i][4], (Integer) SPECS[i][5]));
        }
        return specs;
    }

    /**
     * Scans the table's ID column directly. A null ID, or one not in the table, returns false.
     */
    static boolean isValidPreferenceId(String preferenceId) {
        if (preferenceId != null) {
            for (int i = 0; i < SPECS.length; i++) {
                if (preferenceId.equals(SPECS[i][1])) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }
}
