/*
 * Turns a query log into a file that holds one SQL statement per line, then hands those lines out
 * one at a time. pretreatmentFile first copies the source into temp.log, dropping every line that
 * contains a listed keyword. It then joins the kept lines into statements that each start at a
 * "Query" marker, writes them to the save file and deletes temp.log. importData must open that
 * file before readSqlLine is called, and clear closes it and deletes it.
 */
package aldevan.xyz;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class ReadAndFormat {

    private InputStreamReader reader;
    private BufferedReader bufferedReader;
    private File pureSql;


    public void importData(String filePath) throws FileNotFoundException {
        pureSql = new File(filePath);
        // When the path is not an existing regular file the reader fields stay unset, so
        // readSqlLine and clear depend on an earlier call that opened a file.
        if(pureSql.isFile() && pureSql.exists()) {
            reader = new InputStreamReader(new FileInputStream(pureSql));
            bufferedReader = new BufferedReader(reader);
        }
    }

    public void pretreatmentFile(String deleteFilePath, String saveFilePath) throws IOException {
        deleteForSelect(deleteFilePath);
        makeLine(saveFilePath);
    }

    /**
     * Entries match as case-sensitive substrings, which is why upper- and lower-case forms such as
     * "SET" and "set global" are both listed.
     */
    private String[] deleteBuffer = {"SET","Quit","Connect","UPDATE","DELETE","INSERT INTO","SHOW VARIABLES","set global","show variables"};

    private void deleteForSelect(String filePath) throws FileNotFoundException, UnsupportedEncodingException {
        String line = null;
        File fi = new File(filePath);
        File fo = new File("temp.log");
        FileInputStream fip = new FileInputStream(fi);
        FileOutputStream fop = new FileOutputStream(fo);
        InputStreamReader reader = new InputStreamReader(fip,
                "UTF-8");
        OutputStreamWriter writer = new OutputStreamWriter(fop,"UTF-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        boolean hasDelete = false;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                hasDelete = false;
                for (int i = 0; i < deleteBuffer.length; i++) {
                    // A single hit anywhere in the line is enough to drop it; for example, a line
                    // containing "UPDATE t SET" matches "SET" and the scan stops there.
                    if(line.indexOf(deleteBuffer[i])!=-1){
                        hasDelete = true;
                        break;
                    }
                }
                if(hasDelete)
                    continue;
                writer.append(line);
                // Every kept line is rewritten with a CRLF ending, whatever ending it had in the
                // source.
                writer.append("\r\n");
            }
            writer.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void makeLine(String filePath) throws IOException {
        boolean isfirstQuery = true;
        String line = null;
        String sql = "";
        File fi = new File("temp.log");
        File fo = new File(filePath);
        FileInputStream fip = new FileInputStream(fi);
        FileOutputStream fop = new FileOutputStream(fo);
        InputStreamReader reader = new InputStreamReader(fip,
                "UTF-8");
        OutputStreamWriter writer = new OutputStreamWriter(fop,"UTF-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // A line containing "Query" starts a new statement, and the statement built so far
                // is written out first.
                int positionOfQuery = line.indexOf("Query");
                if (positionOfQuery != -1) {
                    if(sql!="") {
                        // 判断sql语句中是否有连续空格 去掉空格该去mysql用户名后面的空格也会去掉
                        sql = sql.replaceAll("\\s+", " ");
                        // sql 正确的sql语句，保存 append
                        writer.append(sql);
                        writer.append("\r\n");
                        sql = "";
                    }
                    // Only the text after the first "Query" is kept; for example, "12 Query select
                    // 1" becomes " select 1".
                    line = line.split("Query")[1];
                    isfirstQuery = false;
                }
                // Lines before the first "Query" are skipped, and later lines without the marker
                // are added as continuations joined by a space.
                if(!isfirstQuery)
                    sql += line+" ";
            }
            // The last statement has no following "Query" line to flush it, so it is written here.
            if(sql!=""){
                // 判断sql语句中是否有连续空格 去掉空格该去mysql用户名后面的空格也会去掉
                sql = sql.replaceAll("\\s+", " ");
                // sql 正确的sql语句，保存 append
                writer.append(sql);
                writer.append("\r\n");
                sql="";
            }
            writer.close();
            reader.close();
        } catch (IOException e) {
            System.out.println(filePath+"File Is Over");
            e.printStackTrace();
        }
        fi.delete();
    }

    public String readSqlLine() throws IOException {
        // Returns null at end of file, which ends the caller's loop.
        return bufferedReader.readLine();
    }

    public void clear() throws IOException {
        bufferedReader.close();
        reader.close();
        // Deletes the joined statement file once reading is finished.
        pureSql.delete();
    }

    public static void main(String[] args) throws IOException {
        String deleteFilePath = "D:\\Users\\sampleuser\\Desktop\\Ubuntu日志\\ubuntu.log";
        String saveFilePath = "mysql.log";
        // Runs only the preprocessing step, so no reader is opened on the output.
        ReadAndFormat readAndFormat = new ReadAndFormat();
        readAndFormat.pretreatmentFile(deleteFilePath, saveFilePath);
    }

}
