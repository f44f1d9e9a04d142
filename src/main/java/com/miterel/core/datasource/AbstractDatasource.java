/*
 * Holds a data source's name and field list, which XStream saves under aliases, plus transient log
 * and context references that are rebuilt or set at run time. The constructor and readResolve both
 * call init. initWithContext must run before getAgentContext returns anything but null. The four
 * fill-cycle methods do nothing here, and close, isOpen and getDatasourceStatinfo are left to
 * subclasses.
 */
package com.miterel.core.datasource;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.engine.statemachine.StateContext;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the data sources: name, fields, and the contexts set by initWithContext. The fill cycle
 * methods are the bases that subclasses call first.
 */
public abstract class AbstractDatasource implements IDatasource {

	/**
	 * XStream skips transient fields, so after loading these stay null until init or
	 * initWithContext sets them.
	 */
	protected transient Log log;
	protected transient StateContext context;
	protected transient AgentContext agentContext;

	@XStreamAlias("name")
	private String name;

	/**
	 * Starts empty for a newly constructed data source.
	 */
	@XStreamAlias("fields")
	private List<IDataSourceField> fields = Lists.newArrayList();

	public AbstractDatasource() {
		init();
	}

	/**
	 * XStream restores the object without a constructor; init rebuilds the transient state.
	 */
	protected Object readResolve() {
		init();
		return this;
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers; the log is made for the runtime class.
	 */
	protected void init() {
		log = LogFactory.getLog(getClass());
	}

	@Override
	public void initWithContext(StateContext context) {
		// RunAgent calls this on every data source before open, so the contexts are set for the
		// whole fill cycle.
		this.context = context;
		this.agentContext = context.getAgentContext();
	}

	public AgentContext getAgentContext() {
		return agentContext;
	}

	@Override
	public void open() throws DataSourceException {
	}

	@Override
	public void fillBegin() throws DataSourceException {
	}

	@Override
	public void fill(IDataRow row) throws DataSourceException {
	}

	@Override
	public void fillEnd() throws DataSourceException {
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IDataSourceField[] getFields() {
		// A fresh array on each call, so changing it leaves the field list unchanged.
		return ArrayHelper.toArray(fields, IDataSourceField.class);
	}

	public void setFields(List<IDataSourceField> fields) {
		// Copies the list, so later changes to the caller's list do not reach this data source.
		this.fields = Lists.newArrayList(fields);
	}

	public IDataSourceField getFieldByName(String name) {
		// Exact, case-sensitive match where the first match wins; a null name matches a field
		// whose name is null.
		for (IDataSourceField field : fields) {
			if (StringUtils.equals(field.getName(), name)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Adds a field named after the capture and bound to it.
	 */
	public DefaultDataSourceField addField(ICaptureItem capture) {
		DefaultDataSourceField field = createDefaultDatasourceField();
		field.setName(capture.getName());
		field.setCapture(capture);
		// Appended after the existing fields, so its data is the last entry of each row RunAgent
		// builds.
		fields.add(field);
		return field;
	}

	/**
	 * An overridable factory, so a subclass can supply its own DefaultDataSourceField subclass to
	 * addField.
	 */
	protected DefaultDataSourceField createDefaultDatasourceField() {
		return new DefaultDataSourceField();
	}
}
