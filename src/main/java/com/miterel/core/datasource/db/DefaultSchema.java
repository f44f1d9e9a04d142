/*
 * Holds one crawled schema: its name, the identifier quote string, and its tables in the order
 * they were added. The driver's populateSchema adds the tables, and accept walks the schema first,
 * then each table and, through the table, each column.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ISchemaVisitor;
import com.miterel.core.db.ITable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import schemacrawler.schema.Schema;

@XStreamAlias("DBSchemaInfo")
public class DefaultSchema extends DefaultSchemaItem implements ISchema, Iterable<ITable> {

    @XStreamAlias("tables")
    private List<ITable> tables = new ArrayList<ITable>();
    @XStreamAlias("quotId")
    private String quotId;

    /**
     * The name passed in becomes the item name instead of the crawled schema's own, so callers see
     * the MSSQL driver's shortened database name; the quote string is also kept because tables
     * read it through getQuotId.
     */
    public DefaultSchema(Schema dbSchema, String realSchemaName, String quotId) {
        super(quotId, realSchemaName);
        this.quotId = quotId;
    }

    public void addTable(ITable table) {
        tables.add(table);
    }

    public ITable[] getTables() {
        return ArrayHelper.toArray(tables, ITable.class);
    }

    @Override
    public Iterator<ITable> iterator() {
        return tables.iterator();
    }
    
    public boolean hasTables() {
        return !tables.isEmpty();
    }

    public String getQuotId() {
        return quotId;
    }

    public void accept(ISchemaVisitor visitor) {
        visitor.visit(this);
        for (ITable table : tables) {
            table.accept(visitor);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // With tables A and B this produces "Schema(tabNum=2[A, B]".
        sb.append("Schema(tabNum=" + tables.size() + "[");
        for (int i = 0; i < tables.size(); ++i) {
            if (i != 0)
                sb.append(", ");
            sb.append(tables.get(i).getName());
        }
        sb.append("]");
        return sb.toString();
    }

    public ITable findTableByName(String tableName) {
        return NamedItemUtils.find(tables, tableName, false);
    }
}
