package aldevan.xyz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import net.sf.jsqlparser.JSQLParserException;

public class MyMain {
    //args[0] args[1] args[2]
    //      日志源文件               多少条SQL进行分析(-1代表全部)   G6要生成图的json数据保存路径
    public static void main( String[] args ) throws JSQLParserException, IOException
    {
        int numLine = 0;
        String sourceFilePath = "";
        String middleFilePath = "pureSqlLog.sql";
        String jsonGraphPath = "";
        String saveResultPath = "result";
        if (args.length == 3){
            sourceFilePath = args[0]; //源文件路径
            numLine = Integer.parseInt(args[1]); //选择分析的SQL语句数量
            jsonGraphPath = args[2]; //生成的G6画EdgeJson的路径
        }else{
            System.out.println("The number of parameters do not meet the requirements.It should be 3");
            System.exit(-1);
        }

        //init
        String sql = null;
        JSONObject tableName = new JSONObject();
        JSONObject tempTable = new JSONObject();
        JSONObject allColumns = new JSONObject();
        JSONArray relations = new JSONArray();
        JSONObject graphNodesEdges = new JSONObject();
        //read file and format , make line
        ReadAndFormat readAndFormat = new ReadAndFormat();
        readAndFormat.pretreatmentFile(sourceFilePath, middleFilePath);
        readAndFormat.importData(middleFilePath);
        //make database and tables
        ManualGraph manualGraph = new ManualGraph();
        manualGraph.createDatabaseTable();
        //analysis sql file
        TableAndColumns tableAndColumns = new TableAndColumns();
        int count = 0; //drop out count which bigger than numLine
        while ((sql = readAndFormat.readSqlLine()) != null) {
            if(count++ >= numLine && numLine != -1)
                break;
            //init tableName
            tableName.clear();
            tempTable.clear();
            allColumns.clear();
            relations.clear();
            tableAndColumns.analysisSql(sql);
            tableName = tableAndColumns.getTable();
            tempTable = tableAndColumns.getTempTable();
            allColumns = tableAndColumns.getAllColumns();
            relations = tableAndColumns.getTableRelations();
            //graph Node
            manualGraph.CreateGraph(tableName, relations);

        }
        //---save graph nodes and edges to json----
        manualGraph.nodeEdgeToJson(jsonGraphPath);
        //throw away the pure sql file
        readAndFormat.clear();
    }
}
