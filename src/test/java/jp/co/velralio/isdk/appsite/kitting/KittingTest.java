/*
 * Tests kitting export and import, with the test acting as the controller. It sends ordered
 * confirm broadcasts whose result extras AppSiteImpReceiver fills, then runs the AppSiteImpService
 * start the receiver requested. Export writes six settings as CSV lines, ids 90000000 to 90000005,
 * along with a result file. Import reads such a CSV, applies the known ids to AppSiteSettings and
 * reports a status per id in its result file. NOTIFY_END then deletes the files of the given
 * action kind.
 */
package jp.co.velralio.isdk.appsite.kitting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kitting as the impexp controller drives it: broadcasts to AppSiteImpReceiver, which starts AppSiteImpService. */
@RunWith(RobolectricTestRunner.class)
public class KittingTest {

    /**
     * Prefix of every action the controller and the receiver exchange.
     */
    private static final String PREFIX = "jp.co.velralio.advop.impexpservice.controllerneed.";

    private Application app;
    private AppSiteSettings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = AppSiteSettings.getInstance();
    }

    @Test
    public void exportWritesTheSixSettings() throws Exception {
        settings.setRegionCode("JP");
        settings.setDealerCode("JAAM");
        settings.setAutoUpdate(false);

        // Pre-confirm reports the module id M_AppSite, 1 in canExport and six items.
        Bundle pre = ordered(new Intent(PREFIX + "EXPORT_PRE_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 1),
                "mIdList", "canExport", "totalNum");
        assertEquals(Arrays.asList("M_AppSite"), pre.getStringArrayList("mIdList"));
        assertEquals(Arrays.asList(1), pre.getIntegerArrayList("canExport"));
        assertEquals(Arrays.asList(6), pre.getIntegerArrayList("totalNum"));

        // Confirm makes the receiver request the export service, which runStartedService then
        // runs.
        ordered(new Intent(PREFIX + "EXPORT_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 1),
                "mIdList", "totalNum", "limitSeconds");
        runStartedService();

        // The service reports its files in an EXPORT_ITEM broadcast that carries the data and
        // result paths.
        Intent item = lastBroadcast(PREFIX + "EXPORT_ITEM");
        List<String> lines = Files.readAllLines(new File(item.getStringExtra("filePath")).toPath());
        // Each line holds the quoted id, three zero columns, a label and a value, followed by a
        // trailing comma.
        assertEquals(Arrays.asList(
                "\"90000000\",\"0\",\"0\",\"0\",\"Region\",\"JP\",",
                "\"90000001\",\"0\",\"0\",\"0\",\"Dealer code\",\"JAAM\",",
                "\"90000002\",\"0\",\"0\",\"0\",\"Auto update\",\"false\",",
                "\"90000003\",\"0\",\"0\",\"0\",\"Auto update time\",\"1\",",
                "\"90000004\",\"0\",\"0\",\"0\",\"Notify new apps\",\"true\",",
                "\"90000005\",\"0\",\"0\",\"0\",\"Notify app updates\",\"true\","), lines);
        File result = new File(item.getStringExtra("resultFilePath"));
        // Each result line holds the id, status 0 and the label.
        assertEquals("\"90000000\",\"0\",\"Region\",", Files.readAllLines(result.toPath()).get(0));

        // actionKind 2 removes both export files; the import test uses 1.
        app.sendBroadcast(new Intent(PREFIX + "NOTIFY_END").putExtra("actionKind", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(result.exists());
        assertFalse(new File(item.getStringExtra("filePath")).exists());
    }

    @Test
    public void importChangesTheSettingsAndReportsUnknownIds() throws Exception {
        // Import pre-confirm also reports 1 in canExport.
        Bundle pre = ordered(new Intent(PREFIX + "IMPORT_PRE_COMFIRM").putExtra("target", 1), "mIdList", "canExport");
        assertEquals(Arrays.asList(1), pre.getIntegerArrayList("canExport"));

        File csv = new File(app.getCacheDir(), "import.csv");
        Files.write(csv.toPath(), Arrays.asList(
                "\"90000000\",\"0\",\"0\",\"0\",\"Region\",\"EU\",",
                "\"90000001\",\"0\",\"0\",\"0\",\"Dealer code\",\"EAAB\",",
                "\"90000002\",\"0\",\"0\",\"0\",\"Auto update\",\"false\",",
                "\"90000003\",\"0\",\"0\",\"0\",\"Auto update time\",\"22\",",
                "\"90000004\",\"0\",\"0\",\"0\",\"Notify new apps\",\"false\",",
                "\"90000005\",\"0\",\"0\",\"0\",\"Notify app updates\",\"false\",",
                "\"90000099\",\"0\",\"0\",\"0\",\"Unknown\",\"x\","), StandardCharsets.UTF_8);
        // IMPORT_ITEM passes the CSV path, and the receiver requests the import service.
        app.sendBroadcast(new Intent(PREFIX + "IMPORT_ITEM").putExtra("filePath", csv.getPath()).putExtra("target", 1));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();

        // Counts the six known ids; the unknown seventh line is not counted.
        assertEquals(6, lastBroadcast(PREFIX + "IMPORT_ITEM_RES").getIntExtra("totalNum", -1));
        Intent ret = lastBroadcast(PREFIX + "IMPORT_RETURN");
        // All six known items succeed, and each setting takes its new value.
        assertEquals(6, ret.getIntExtra("successCount", -1));
        assertEquals("EU", settings.getRegionCode());
        assertEquals("EAAB", settings.getDealerCode());
        assertFalse(settings.getAutoUpate());
        assertEquals(22, settings.getAutoUpdateTime());
        assertFalse(settings.getNotifyCreated());
        assertFalse(settings.getNotifyUpdated());

        File result = new File(ret.getStringExtra("resultFilePath"));
        List<String> lines = Files.readAllLines(result.toPath());
        // The unknown id comes first in the result file, with status 4 and an empty label.
        assertEquals("\"90000099\",\"4\",\"\",", lines.get(0));
        assertTrue(lines.contains("\"90000003\",\"0\",\"Auto update time\","));

        app.sendBroadcast(new Intent(PREFIX + "NOTIFY_END").putExtra("actionKind", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(result.exists());
    }

    @Test
    public void importRejectsAValueThatIsNotAnHourAndSkipsTargetThree() throws Exception {
        File csv = new File(app.getCacheDir(), "import.csv");
        // An hour that is not a number, and a dealer code holding a quoted comma.
        Files.write(csv.toPath(), Arrays.asList(
                "\"90000003\",\"0\",\"0\",\"0\",\"Auto update time\",\"late\",",
                "\"90000001\",\"0\",\"0\",\"0\",\"Dealer code\",\"JA,AM\","), StandardCharsets.UTF_8);
        app.sendBroadcast(new Intent(PREFIX + "IMPORT_ITEM").putExtra("filePath", csv.getPath()).putExtra("target", 1));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();

        Intent ret = lastBroadcast(PREFIX + "IMPORT_RETURN");
        // Only the dealer code succeeds. The time setting still reads 1, and its result line
        // carries status 2.
        assertEquals(1, ret.getIntExtra("successCount", -1));
        assertEquals(1, settings.getAutoUpdateTime());
        // a quoted comma stays inside its column
        assertEquals("JA,AM", settings.getDealerCode());
        assertTrue(Files.readAllLines(new File(ret.getStringExtra("resultFilePath")).toPath())
                .contains("\"90000003\",\"2\",\"Auto update time\","));

        // With target 3, pre-confirm reports zero items and confirm requests no service.
        Bundle pre = ordered(new Intent(PREFIX + "EXPORT_PRE_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 3),
                "mIdList", "canExport", "totalNum");
        assertEquals(Arrays.asList(0), pre.getIntegerArrayList("totalNum"));
        ordered(new Intent(PREFIX + "EXPORT_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 3),
                "mIdList", "totalNum", "limitSeconds");
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** Sends an ordered broadcast whose result extras start with the given empty lists, as the controller does. */
    private Bundle ordered(Intent intent, String... lists) {
        // mIdList is a string list and every other key an int list, the types the tests read back.
        Bundle initial = new Bundle();
        for (String key : lists) {
            if ("mIdList".equals(key)) {
                initial.putStringArrayList(key, new ArrayList<String>());
            } else {
                initial.putIntegerArrayList(key, new ArrayList<Integer>());
            }
        }
        // An array, so that the anonymous receiver can hand back the final extras.
        final Bundle[] result = new Bundle[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // As the final receiver it sees the extras after the ordered delivery; true
                // creates an empty bundle if there are none.
                result[0] = getResultExtras(true);
            }
        }, null, Activity.RESULT_OK, null, initial);
        // Idling runs the ordered delivery, so result[0] is set before the return.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Runs the next requested service start through onCreate and onStartCommand. The assertions
     * after each call expect its work to be finished.
     */
    private void runStartedService() {
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppSiteImpService.class, service).create().startCommand(0, 1);
    }

    /**
     * Returns the last broadcast sent with this action, or null if there was none.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
