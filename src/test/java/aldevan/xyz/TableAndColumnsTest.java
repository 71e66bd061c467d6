/*
 * Feeds single SQL statements to TableAndColumns and checks the maps it fills. The tests cover
 * alias resolution, bare columns in a single-table query, WITH and derived tables kept out of the
 * table map, the reset on each call, and a parse error on text that is not SQL.
 */
package aldevan.xyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import net.sf.jsqlparser.JSQLParserException;
import org.junit.Test;

public class TableAndColumnsTest {

    /**
     * JUnit builds a new test instance per method, so each test starts fresh; only
     * otherStatementsGiveNothing reuses it across two calls.
     */
    private final TableAndColumns tableAndColumns = new TableAndColumns();

    @Test
    public void joinGivesTablesColumnsAndRelation() throws JSQLParserException {
        tableAndColumns.analysisSql("SELECT o.id, u.name FROM orders o JOIN users u ON o.user_id = u.id WHERE o.state = 'paid'");
        assertEquals(JSON.parseObject("{\"o\":\"orders\",\"u\":\"users\"}"), tableAndColumns.getTable());
        // Column order follows the walk: select list, then ON, then WHERE, giving id, user_id,
        // state for orders.
        assertEquals(JSON.parseObject("{\"orders\":[\"id\",\"user_id\",\"state\"],\"users\":[\"name\",\"id\"]}"), tableAndColumns.getAllColumns());
        assertEquals(JSON.parseArray("[{\"source\":\"orders\",\"target\":\"users\",\"label\":\"user_id=id\"}]"), tableAndColumns.getTableRelations());
    }

    @Test
    public void unqualifiedColumnsBelongToTheOnlyTable() throws JSQLParserException {
        tableAndColumns.analysisSql("SELECT name FROM shop.users WHERE id = 1");
        assertEquals(JSON.parseObject("{\"users\":\"shop.users\"}"), tableAndColumns.getTable());
        // The unqualified columns name and id go to the only table, keyed by its full name
        // shop.users.
        assertEquals(JSON.parseObject("{\"shop.users\":[\"name\",\"id\"]}"), tableAndColumns.getAllColumns());
    }

    @Test
    public void derivedAndWithTablesAreTempTables() throws JSQLParserException {
        tableAndColumns.analysisSql("WITH paid AS (SELECT user_id FROM orders WHERE state = 'paid') "
                + "SELECT u.name, t.total FROM users u JOIN paid p ON p.user_id = u.id "
                + "JOIN (SELECT user_id, sum(amount) total FROM payments GROUP BY user_id) t ON t.user_id = u.id");
        // paid and t are absent because they are temp tables; orders and payments, read inside the
        // subqueries, are keyed by their own names.
        assertEquals(JSON.parseObject("{\"u\":\"users\",\"orders\":\"orders\",\"payments\":\"payments\"}"), tableAndColumns.getTable());
        assertEquals(JSON.parseObject("{\"paid\":\"SELECT user_id FROM orders WHERE state = 'paid'\","
                + "\"t\":\"SELECT user_id, sum(amount) total FROM payments GROUP BY user_id\"}"), tableAndColumns.getTempTable());
        // Every equality touches p or t, which are not in the table map, so no relation resolves.
        assertTrue(tableAndColumns.getTableRelations().isEmpty());
    }

    @Test
    public void otherStatementsGiveNothing() throws JSQLParserException {
        tableAndColumns.analysisSql("SELECT a.id FROM a JOIN b ON a.id = b.id");
        tableAndColumns.analysisSql("SHOW TABLES");
        // The four empty collections print as {}{}{}[], showing that the join from the first call
        // was cleared.
        assertEquals("{}{}{}[]", "" + tableAndColumns.getTable() + tableAndColumns.getTempTable()
                + tableAndColumns.getAllColumns() + tableAndColumns.getTableRelations());
    }

    @Test(expected = JSQLParserException.class)
    public void textThatIsNotSqlThrows() throws JSQLParserException {
        // A log header line is not SQL, so parsing fails before any analysis.
        tableAndColumns.analysisSql("Time Id Command Argument");
    }
}
