/*
 * Writes an export CSV and a result CSV in the app's files directory, one row of quoted,
 * comma-ended columns per setting. For each setting key the caller calls writeSettingItem, then
 * writeResultSettingItem to log the outcome, and finally calls close once to release both writers.
 * Every row is flushed as soon as it is written.
 */
package jp.co.velralio.isdk.appsite.kitting;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

public class ExportFileWriter {
    private Context _context;
    private BufferedWriter _writer;
    private BufferedWriter _resultWriter;
    private Map<String, ImportSpec> _specs;

    /**
     * These codes fill the second column of the result file. Only SUCCESS and DEVICE_ERROR are
     * written by this class.
     */
    private static int EXPORT_RESULT_SUCCESS = 0;
    private static int EXPORT_RESULT_BUSY = 1;
    private static int EXPORT_RESULT_INVALID_REQUEST = 2;
    private static int EXPORT_RESULT_INVALID_OUTPUT_DIR = 4;
    private static int EXPORT_RESULT_MODULE_ERROR = 7;
    private static int EXPORT_RESULT_DISK_FULL = 8;
    private static int EXPORT_RESULT_DEVICE_ERROR = 9;
    private static int EXPORT_RESULT_LOG_ERROR = 10;
    private static int EXPORT_RESULT_PART_FAILED = 20;
    private static int EXPORT_RESULT_INVALID_FILE = 21;
    private static int EXPORT_RESULT_INVALID_KEY = 22;

    /**
     * openFileOutput takes a bare file name, not a path. If the result file cannot be opened, the
     * export writer is closed before the exception is rethrown, so neither stream is left open.
     */
    ExportFileWriter(Context context, String exportFilePath, String resultFilePath, Map<String, ImportSpec> specs) throws IOException {
        _context = context;
        OutputStream exportOutput = context.openFileOutput(exportFilePath, Context.MODE_WORLD_READABLE);
        _writer = new BufferedWriter(new OutputStreamWriter(exportOutput));

        OutputStream resultOutput;
        try {
            resultOutput = context.openFileOutput(resultFilePath, Context.MODE_WORLD_READABLE);
        } catch (IOException e) {
            _writer.close();
            throw e;
        }
        _resultWriter = new BufferedWriter(new OutputStreamWriter(resultOutput));

        _specs = specs;
    }

    /**
     * Each writer is closed in its own try block, so a failure closing the first still closes the
     * second.
     */
    public void close() {
        try {
            _writer.close();
        } catch (IOException e) {
        }
        try {
            _resultWriter.close();
        } catch (IOException e) {
        }
    }

    /**
     * The key must exist in the spec map, or spec is null and the call throws. The columns are:
     * ID, secure, unique and binary flags as 0/1, display name, then value. Any IOException is
     * caught and reported as false.
     */
    public boolean writeSettingItem(String key, String value) {
        ImportSpec spec = _specs.get(key);
        boolean ret = false;
        try {
            writeColumn(_writer, spec.getPreferenceId());
            writeColumn(_writer, String.valueOf(convertBooleanToInt(spec.getSecureFlag())));
            writeColumn(_writer, String.valueOf(convertBooleanToInt(spec.getMachineUniqueFlag())));
            writeColumn(_writer, String.valueOf(convertBooleanToInt(spec.getBynaryFlag())));
            writeColumn(_writer, spec.getItemName(_context));
            writeColumn(_writer, value);
            _writer.newLine();
            _writer.flush();
            ret = true;
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * true is logged as 0 and false as 9, together with the spec's ID and display name.
     */
    public void writeResultSettingItem(String key, boolean result) {
        ImportSpec spec = _specs.get(key);
        if (result) {
            writeResultFile(spec.getPreferenceId(), EXPORT_RESULT_SUCCESS, spec.getItemName(_context));
        } else {
            writeResultFile(spec.getPreferenceId(), EXPORT_RESULT_DEVICE_ERROR, spec.getItemName(_context));
        }
    }

    private void writeResultFile(String prefsId, int reason, String name) {
        try {
            writeColumn(_resultWriter, prefsId);
            writeColumn(_resultWriter, String.valueOf(reason));
            writeColumn(_resultWriter, name);
            _resultWriter.newLine();
            _resultWriter.flush();
        } catch (IOException e) {
        }
    }

    private int convertBooleanToInt(boolean param) {
        int ret = 0;
        if (param) {
            ret = 1;
        }
        return ret;
    }

    /**
     * The value is quoted, its quotes are doubled, and a comma follows. For example a"b becomes
     * "a""b", and so every row ends with a trailing comma. A null value throws.
     */
    private void writeColumn(BufferedWriter writer, String value) throws IOException {
        writer.write("\"", 0, 1);
        value = value.replace("\"", "\"\"");
        writer.write(value, 0, value.length());
        writer.write("\",", 0, 2);
    }
}
