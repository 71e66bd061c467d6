/*
 * Parses one SQL statement with JSqlParser and, for a SELECT, records the tables it reads, the
 * columns it uses per table and the equalities that join two different tables. The inner finder
 * walks the statement once, filling the alias map and the map of WITH and derived tables while
 * collecting every column and equality. The loops after the walk then resolve those through the
 * alias map. Each analysisSql call resets all collections first, so the getters report only the
 * latest statement, and a non-SELECT leaves them empty.
 */
package aldevan.xyz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.util.TablesNamesFinder;

public class TableAndColumns {

    /**
     * Alias, or bare name when there is none, mapped to the fully qualified name, e.g. "o" to
     * "orders".
     */
    private JSONObject table;
    /**
     * Alias of a WITH item or derived subquery mapped to the text of its innermost select.
     */
    private JSONObject tempTable;
    /**
     * Fully qualified table name mapped to its distinct column names, in the order they were
     * visited.
     */
    private JSONObject allColumns;
    private JSONArray tableRelations;
    private List<Column> columns;
    private List<EqualsTo> equalities;

    public void analysisSql(String sql) throws JSQLParserException {
        table = new JSONObject();
        tempTable = new JSONObject();
        allColumns = new JSONObject();
        tableRelations = new JSONArray();
        columns = new ArrayList<Column>();
        equalities = new ArrayList<EqualsTo>();
        Statement statement = CCJSqlParserUtil.parse(sql);
        if (!(statement instanceof Select))
            return;
        // The whole walk must finish first, because tableOf needs the complete alias map.
        new SelectFinder().find((Select) statement);
        for (Column column : columns) {
            String name = tableOf(column);
            if (name == null)
                continue;
            // Keyed by the resolved table name, so columns reached through different aliases of
            // one table are merged.
            if (!allColumns.containsKey(name))
                allColumns.put(name, new JSONArray());
            JSONArray names = allColumns.getJSONArray(name);
            if (!names.contains(column.getColumnName()))
                names.add(column.getColumnName());
        }
        for (EqualsTo equalsTo : equalities) {
            String source = tableOf(equalsTo.getLeftExpression());
            String target = tableOf(equalsTo.getRightExpression());
            // Skips comparisons with a literal (id = 1 gives a null target), unresolved qualifiers
            // and same-table comparisons such as a.x = a.y.
            if (source == null || target == null || source.equals(target))
                continue;
            JSONObject relation = new JSONObject();
            relation.put("source", source);
            relation.put("target", target);
            // tableOf is non-null only for Column operands, so both casts hold here; o.user_id =
            // u.id gives source orders, target users, label "user_id=id".
            relation.put("label", ((Column) equalsTo.getLeftExpression()).getColumnName() + "="
                    + ((Column) equalsTo.getRightExpression()).getColumnName());
            tableRelations.add(relation);
        }
    }

    //table name of a column: through its alias, or the only table when it has none
    private String tableOf(Expression expression) {
        if (!(expression instanceof Column))
            return null;
        Table qualifier = ((Column) expression).getTable();
        // With one table, a bare column belongs to it; with two or more the column is dropped. A
        // qualifier that is not in the alias map, such as a temp table alias, also gives null.
        if (qualifier == null || qualifier.getName() == null)
            return table.size() == 1 ? (String) table.values().iterator().next() : null;
        return table.getString(qualifier.getName());
    }

    private class SelectFinder extends TablesNamesFinder {

        void find(Select select) {
            init(false);
            // The cast picks the SelectVisitor overload of accept.
            select.accept((SelectVisitor) this);
        }

        @Override
        public void visit(WithItem withItem) {
            // A WITH item goes through the parenthesized-select path, so its name lands in
            // tempTable.
            visit((ParenthesedSelect) withItem);
        }

        @Override
        public void visit(ParenthesedSelect select) {
            Select body = select.getSelect();
            // Unwraps nested parentheses, so ((SELECT ...)) stores the inner SELECT text.
            while (body instanceof ParenthesedSelect)
                body = ((ParenthesedSelect) body).getSelect();
            if (select.getAlias() != null)
                tempTable.put(select.getAlias().getName(), body.toString());
            // Continues into the subquery, so its real tables and columns are collected too.
            super.visit(select);
        }

        @Override
        public void visit(Table name) {
            // References to a WITH or derived name are skipped; aliased tables are keyed by alias,
            // unaliased ones by name.
            if (!tempTable.containsKey(name.getName()))
                table.put(name.getAlias() == null ? name.getName() : name.getAlias().getName(), name.getFullyQualifiedName());
        }

        @Override
        public void visit(Column column) {
            // Columns from every query level are kept; analysisSql filters those it cannot
            // resolve.
            columns.add(column);
        }

        @Override
        public void visit(EqualsTo equalsTo) {
            equalities.add(equalsTo);
            // The super call lets the operand columns reach visit(Column) as well.
            super.visit(equalsTo);
        }
    }

    public JSONObject getTable() {
        return table;
    }

    public JSONObject getTempTable() {
        return tempTable;
    }

    public JSONObject getAllColumns() {
        return allColumns;
    }

    public JSONArray getTableRelations() {
        return tableRelations;
    }
}
