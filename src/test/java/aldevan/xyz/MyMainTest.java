/*
 * Runs MyMain end to end on the sample general log with a count argument and a temporary output
 * file, then reads the written JSON back. The tests check how many tables and joins end up as
 * nodes and edges, and that repeated tables and joins appear once.
 */
package aldevan.xyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments are the log path, the count and the output file path, in that order.
     */
    private JSONObject graph(String count) throws Exception {
        File json = folder.newFile("graph.json");
        MyMain.main(new String[]{"src/test/resources/general.log", count, json.getPath()});
        return JSON.parseObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void writesEachTableAndJoinOnce() throws Exception {
        // With -1 both SELECTs in the log are analysed; the orders-users join appears in both but
        // yields one edge.
        JSONObject graph = graph("-1");
        assertEquals(3, graph.getJSONArray("nodes").size());
        assertTrue(graph.getJSONArray("nodes").containsAll(JSON.parseArray("[{\"id\":\"users\",\"label\":\"users\"},"
                + "{\"id\":\"orders\",\"label\":\"orders\"},{\"id\":\"payments\",\"label\":\"payments\"}]")));
        // Edges are compared as an ordered array, so their order of first appearance matters here.
        assertEquals(JSON.parseArray("[{\"source\":\"orders\",\"target\":\"users\",\"label\":\"user_id=id\"},"
                + "{\"source\":\"payments\",\"target\":\"orders\",\"label\":\"order_id=id\"}]"), graph.getJSONArray("edges"));
    }

    @Test
    public void countStopsTheAnalysis() throws Exception {
        JSONObject graph = graph("1");
        // With 1 only the first SELECT is used: orders and users as nodes, with a single edge
        // between them.
        assertEquals(2, graph.getJSONArray("nodes").size());
        assertEquals(1, graph.getJSONArray("edges").size());
    }
}
