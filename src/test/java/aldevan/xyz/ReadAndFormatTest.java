/*
 * Checks that pretreatmentFile reduces the sample general log to its two SELECT queries, one per
 * output line, keeping the leading and trailing spaces shown.
 */
package aldevan.xyz;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadAndFormatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsOnlySelectsOneALine() throws Exception {
        // The output file is not created beforehand; pretreatmentFile must create it.
        File out = new File(folder.getRoot(), "pure.sql");
        new ReadAndFormat().pretreatmentFile("src/test/resources/general.log", out.getPath());
        assertEquals(Arrays.asList(
                " SELECT o.id, u.name FROM orders o JOIN users u ON o.user_id = u.id WHERE o.state = 'paid' ",
                " SELECT p.amount FROM orders o JOIN users u ON o.user_id = u.id JOIN payments p ON p.order_id = o.id "),
                Files.readAllLines(out.toPath()));
    }
}
