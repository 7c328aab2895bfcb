/*
 * Parses an import CSV in its constructor. It maps each row's first-column ID to a preference key
 * through the specs and keeps the sixth-column value in file order. Rows it cannot use are
 * reported to the result CSV right away. The caller then reads getSettingKeys and getSetting,
 * applies each value, reports each outcome with writeResultSettingItem, and calls close.
 * countImportItemNum is a separate static pass that counts rows with a known ID and writes
 * nothing.
 */
package jp.co.velralio.isdk.appsite.kitting;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class ImportFileReader {

    private static final String TAG = "AppSite";

    /**
     * An unknown ID with this prefix gets a NOT_EXIST result row; other unknown IDs are skipped
     * silently. For example, "90000009" is reported, but "12345" is ignored.
     */
    private final String PREFERENCE_ID_PREFIX = "900000";

    private BufferedReader _reader;
    private BufferedWriter _writer;
    private Context _context;
    private Map<String, ImportSpec> _specs;
    /**
     * A LinkedHashMap keeps values in file order. A repeated ID overwrites the earlier value but
     * keeps its first position.
     */
    private Map<String, String> _values;
    /**
     * Set by every result row, including the error rows written during parsing.
     */
    private boolean	_isWrittenResultFile	= false;

    /**
     * Unlike the export writer, this takes full file paths, and the result file is truncated.
     * Because readFile runs here, error rows may already be written when construction returns.
     */
    ImportFileReader(Context context, String path, String resultFilePath, Map<String, ImportSpec> specs) throws IOException {
        _context = context;
        _reader = new BufferedReader(new FileReader(path));
        _writer= new BufferedWriter(new FileWriter(resultFilePath));
        _specs = specs;
        _values = new LinkedHashMap<String, String>();

        readFile();
    }

    private void readFile() throws IOException {
        String line = _reader.readLine();
        while (line != null) {
            String[] data = splitLineWithComma(line);
            String preferenceId = data[0];
            try {
                String key = getKey(preferenceId);
                if (key != null) {
                    // The value must be at index 5. For example, the row
                    // "90000000","0","0","0","Region","13" gives region_code_app = 13. A row with
                    // fewer than six columns gets INVALID_VALUE and an empty name.
                    if (5 < data.length  && data[5] != null) {
                        _values.put(key, data[5]);
                        Log.d(TAG, "readFile data(" + key + "): [" + data[5] + "]");
                    } else {
                        writeResultFile(preferenceId, ImportDefine.IMPORT_RESULT_INVALID_VALUE, "");
                    }
                } else {
                    if (preferenceId.startsWith(PREFERENCE_ID_PREFIX)) {
                        writeResultFile(preferenceId, ImportDefine.IMPORT_RESULT_NOT_EXIST, "");
                    }
                }
            } catch (NumberFormatException e) {
                writeResultFile("illegal data", ImportDefine.IMPORT_RESULT_OTHER_ERROR, "");
            }
            line = _reader.readLine();
        }
    }

    /**
     * Linear search over the specs. It returns the key whose spec ID equals the row's ID, or null
     * if none does.
     */
    private String getKey(String preferenceId) {
        Iterator<String> ite = _specs.keySet().iterator();
        while (ite.hasNext()) {
            String s = ite.next();
            if (preferenceId.equals(_specs.get(s).getPreferenceId())) {
                return s;
            }
        }
        return null;
    }

    public void close() {
        try {
            _reader.close();
            _writer.close();
        } catch (IOException e) {
        }
    }

    public Set<String> getSettingKeys() {
        return _values.keySet();
    }

    public String getSetting(String key) {
        return _values.get(key);
    }

    /**
     * The key must exist in the specs; otherwise spec is null and the call throws.
     */
    public void writeResultSettingItem(String key, int result_code) {
        ImportSpec spec = _specs.get(key);
        writeResultFile(spec.getPreferenceId(), result_code, spec.getItemName(_context));
    }

    public boolean isWrittenResultFile() {
        return _isWrittenResultFile;
    }

    private void writeResultFile(String prefsId, int reason, String name) {
        _isWrittenResultFile = true;
        try {
            writeColumn(_writer, prefsId);
            writeColumn(_writer, String.valueOf(reason));
            writeColumn(_writer, name);
            _writer.newLine();
            _writer.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Writes the value between quotes, then a comma, so a result row also ends with a trailing
     * comma.
     */
    private void writeColumn(BufferedWriter writer, String value) throws IOException {
        writer.write("\"", 0, 1);
        writer.write(value, 0, value.length());
        writer.write("\",", 0, 2);
    }

    /**
     * A comma splits only when an even number of quotes follows it to the end of the line, that
     * is, when it lies outside a quoted field. For example, "a,b","c" splits into "a,b" and "c".
     */
    private static final String REGEX_CSV_COMMA = ",(?=(([^\"]*\"){2})*[^\"]*$)";
    private static final String REGEX_DOUBLEQUOATATION = "\"\"";
    private static final String REGEX_SURROUND_DOUBLEQUATATION = "^\"|\"$";
    private static String[] splitLineWithComma(String line) {
        String[] arr = null;
        try {
            Pattern cPattern = Pattern.compile(REGEX_CSV_COMMA);
            // A limit of -1 keeps trailing empty columns, so a row's trailing comma yields a final
            // empty column.
            String[] cols = cPattern.split(line, -1);
            arr = new String[cols.length];
            // 各列の囲みダブルクォートを外し、エスケープされたダブルクォートを戻す
            for (int i=0, len=cols.length ; i<len ; i++) {
                // Trimming comes first so that the ^" and "$ patterns reach the enclosing quotes.
                // For example, "say ""hi""" loses its outer quotes, then "" becomes ", giving say
                // "hi".
                String col = cols[i].trim();
                Pattern sdqPattern = Pattern.compile(REGEX_SURROUND_DOUBLEQUATATION);
                col =  sdqPattern.matcher(col).replaceAll("");
                Pattern dqPattern = Pattern.compile(REGEX_DOUBLEQUOATATION);
                col =  dqPattern.matcher(col).replaceAll("\"");
                arr[i] = col;
            }
        } catch (Exception e) {
        }
        return arr;
    }

    /**
     * 設定データ数を算出する
     */
    static int countImportItemNum(String path, boolean isIncludeSecureData) {
        // Counts every row whose first column matches an ID in the spec table, so duplicates are
        // counted each time. A missing file yields 0.
        Log.d(TAG, "countImportItemNum(" + path + ", " + isIncludeSecureData + ")");
        BufferedReader reader = null;
        int count = 0;
        try {
            reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // 読み出したレコードから、設定IDを抽出する
                    String[] data = splitLineWithComma(line);
                    String preferenceId = data[0];
                    if (ImportSpecFactory.isValidPreferenceId(preferenceId)) {
                        Log.i(TAG, "line =" + line);
                        count++;
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.w(TAG, "countImportItemNum : " + e.toString());
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "countImportItemNum : " + e.toString());
        }

        Log.i(TAG, "countImportItemNum : " + count);
        return count;
    }
}
