/*
 * Represents one crawled table, keeping its columns in crawl order and a reference to its owning
 * schema. From that schema it takes the identifier quote string used to strip its own name. The
 * driver's populateSchema creates each table and then adds its columns.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ISchemaVisitor;
import com.miterel.core.db.ITable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import schemacrawler.schema.Table;

@XStreamAlias("DBSchemaInfoTable")
public class DefaultTable extends DefaultSchemaItem implements ITable, Iterable<IColumn> {

    @XStreamAlias("columns")
    private List<IColumn> colums = new ArrayList<IColumn>();
    @XStreamAlias("schema")
    private ISchema schema;

    public DefaultTable(ISchema schema, Table table) {
        // The schema must already be built, because its quote string is read here.
        super(schema.getQuotId(), table.getName());
        this.schema = schema;
    }

    public void addColumn(IColumn column) {
        colums.add(column);
    }

    public IColumn[] getColums() {
        return ArrayHelper.toArray(colums, IColumn.class);
    }

    @Override
    public Iterator<IColumn> iterator() {
        return colums.iterator();
    }
    
    public boolean hasColumns() {
        return !colums.isEmpty();
    }

    @Override
    public ISchema getSchema() {
        return schema;
    }

    @Override
    public void accept(ISchemaVisitor visitor) {
        // The table is visited before its columns, matching the order DefaultSchema uses one level
        // up.
        visitor.visit(this);
        for (IColumn column : colums) {
            column.accept(visitor);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // With columns ID and NAME this produces "Table(colNum=2[ID, NAME]".
        sb.append("Table(colNum=" + colums.size() + "[");
        for (int i = 0; i < colums.size(); ++i) {
            if (i != 0)
                sb.append(", ");
            sb.append(colums.get(i).getName());
        }
        sb.append("]");
        return sb.toString();
    }

}
