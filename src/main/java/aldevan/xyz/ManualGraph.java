/*
 * Collects table nodes and join edges in two JSON arrays and writes them out as one JSON object
 * with "nodes" and "edges" keys. Call createDatabaseTable first to create the arrays. CreateGraph
 * can then run once per query, adding only entries not already present, and nodeEdgeToJson writes
 * whatever has built up so far.
 */
package aldevan.xyz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

//the G6 graph, built by hand in memory: tables are nodes, join relations are edges
public class ManualGraph {

    private JSONArray nodes;
    private JSONArray edges;

    /**
     * Must run before CreateGraph, which would otherwise hit null arrays; running it again drops
     * everything collected earlier.
     */
    public void createDatabaseTable() {
        nodes = new JSONArray();
        edges = new JSONArray();
    }

    public void CreateGraph(JSONObject tableName, JSONArray relations) {
        for (Object name : tableName.values()) {
            JSONObject node = new JSONObject();
            node.put("id", name);
            node.put("label", name);
            // contains compares by content, so a table seen in several queries gives one node.
            if (!nodes.contains(node))
                nodes.add(node);
        }
        for (int i = 0; i < relations.size(); i++) {
            // The edge is a copy of the relation, and its source, target and label decide whether
            // it is a duplicate.
            JSONObject edge = (JSONObject) relations.getJSONObject(i).clone();
            if (!edges.contains(edge))
                edges.add(edge);
        }
    }

    public void nodeEdgeToJson(String jsonGraphPath) throws IOException {
        JSONObject graph = new JSONObject();
        graph.put("nodes", nodes);
        graph.put("edges", edges);
        Files.write(Paths.get(jsonGraphPath), graph.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
