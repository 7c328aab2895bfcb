/*
 * Unit tests of two things built directly, without the service: UpdateCheckRecord's new and
 * ignored app lists with their Properties round trip, and the version comparison in
 * UpdateInfoResponseBody.Product.
 */
package jp.co.velralio.isdk.appsite.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the update check rests on: the record's new and ignored lists, and version order. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    @Test
    public void ignoredAppsAreOnlyNewOnesAndLeaveWithThem() throws Exception {
        UpdateCheckRecord record = new UpdateCheckRecord(new Date(1000), 3, 1, false, null, "");
        record.setCreatedAppList(Arrays.asList("a", "b", "c"));
        record.addIgnoredApp("b");
        // Adding b twice stores it once. x is not a new app and is dropped, which leaves "b".
        record.addIgnoredApp("b");
        record.addIgnoredApp("x");
        assertEquals("b", record.getIgnoredAppList());
        // Three new apps minus one ignored shows as 2.
        assertEquals(2, record.getCreatedNumDisp());

        // a new list drops the ignored apps that are no longer new
        record.setCreatedAppList(Arrays.asList("a", "c"));
        // b is no longer new, so it leaves the ignored list.
        assertEquals("", record.getIgnoredAppList());
        record.addIgnoredApp("c");

        // The export and import round trip keeps both lists, the check date and a null last auto
        // update.
        UpdateCheckRecord loaded = new UpdateCheckRecord(record.exportProperties());
        assertEquals("a,c", loaded.getCreatedAppList());
        assertEquals("c", loaded.getIgnoredAppList());
        assertEquals(1, loaded.getCreatedNumDisp());
        assertEquals(new Date(1000), loaded.getCheckDate());
        assertEquals(null, loaded.getLastAutoUpdate());

        // With a required count missing, import throws ImportException.
        Properties broken = record.exportProperties();
        broken.remove("updated_app_num");
        try {
            new UpdateCheckRecord(broken);
            assertTrue("a record without its counts is refused", false);
        } catch (UpdateCheckRecord.ImportException expected) {
        }
    }

    @Test
    public void aVersionIsNewerByItsFirstThreeNumbers() {
        assertTrue(product("1.10.0").isNewerThan("1.9.5"));
        assertTrue(product("2").isNewerThan("1.99.99"));
        assertTrue(product("1.0.1").isNewerThan("1.0.x"));
        assertFalse(product("1.2.3").isNewerThan("1.2.3"));
        assertFalse(product("1.2.3.9").isNewerThan("1.2.3"));
        assertFalse(product("1.2.0").isNewerThan("1.10.0"));
    }

    /**
     * Builds a product from a map that holds only its version.
     */
    private static UpdateInfoResponseBody.Product product(String version) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("version", version);
        return new UpdateInfoResponseBody.Product(values);
    }
}
