/*
 * One visit overload per schema level, for the accept methods to call.
 */
package com.miterel.core.db;

public interface ISchemaVisitor {

	public void visit(ISchema schema);

	public void visit(ITable table);

	public void visit(IColumn column);
}
