package com.miterel.core.datasource;

import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * A target of the captured rows. The agent calls initWithContext, open, fillBegin, fill once per
 * row, fillEnd and close, in that order.
 */
public interface IDatasource {

	public String getName();

	public IDataSourceField[] getFields();

	public void initWithContext(StateContext context);

	public void open() throws DataSourceException;

	public void fillBegin() throws DataSourceException;

	public void fill(IDataRow row) throws DataSourceException;

	public void fillEnd() throws DataSourceException;

	public void close() throws DataSourceException;

	public boolean isOpen();

	public IStatinfoResource getDatasourceStatinfo();
}
