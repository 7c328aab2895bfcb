/*
 * Tests CodeGenerator in two ways: main's printed output is captured by swapping System.out, and
 * check is called directly with region codes.
 */
package jp.co.velralio.isdk.appsite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CodeGeneratorTest {

    @Test
    public void mainPrintsEveryRegionsCodesThenChecksEachArgument() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // UTF-8 with autoflush, so the buffer decodes the same text that main printed.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            CodeGenerator.main(new String[] {"JAAM", "jaam", "JAAA", "EAAN", "ZAAA"});
        } finally {
            System.setOut(out);
        }
        // The limit -1 keeps the empty string after the final line break.
        List<String> lines = Arrays.asList(buffer.toString("UTF-8").split("\\R", -1));
        // 676 codes and a blank line for each of the six regions, then one line for each argument
        // that starts with a region letter
        assertEquals(6 * 677 + 3 + 1, lines.size());
        assertEquals("JAAM => valid", lines.get(0));
        assertEquals("", lines.get(676));
        assertEquals("EAAN => valid", lines.get(677));
        // No generated code fails its own check.
        for (String line : lines.subList(0, 6 * 677)) {
            assertFalse(line, line.endsWith("invalid"));
        }
        assertEquals(Arrays.asList("JAAM => valid", "JAAA => invalid", "EAAN => valid", ""),
                lines.subList(6 * 677, lines.size()));
    }

    @Test
    public void checkMapsTheRegionCodeToItsLetter() {
        assertTrue(CodeGenerator.check("jaam", "JP"));
        // Codes generated with a count of 5 for regions A and P pass check for NA and AP.
        assertTrue(CodeGenerator.check(CodeGenerator.generate(CodeGenerator.Region.A, 5, null), "NA"));
        assertTrue(CodeGenerator.check(CodeGenerator.generate(CodeGenerator.Region.P, 5, null), "AP"));
        assertFalse(CodeGenerator.check("JAAM", "EU"));
        // A wrong last letter, a digit, five letters, an unknown region, an empty string and null
        // all fail, while lowercase jaam passes.
        assertFalse(CodeGenerator.check("JAAN", "JP"));
        assertFalse(CodeGenerator.check("JAA1", "JP"));
        assertFalse(CodeGenerator.check("JAAMA", "JP"));
        assertFalse(CodeGenerator.check("JAAM", "XX"));
        assertFalse(CodeGenerator.check("", "JP"));
        assertFalse(CodeGenerator.check(null, "JP"));
    }
}
