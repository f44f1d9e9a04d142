package com.miterel.core.datasource.custom;

import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.engine.statemachine.StateContext;

import java.util.Collection;

/**
 * Turns a template string into text for a CustomDataSource, using local variables, a context
 * lookup and an optional data row.
 */
public interface IContentRenderer {

	/**
	 * Set variable accessible in the template using the name as identifier
	 * 
	 * @param vars
	 *            local variable for this rendering context
	 */
	public void setVariables(Collection<IContentRendererVariable> vars);

	/**
	 * @param lookup
	 *            the lookup used to resolve context variables from the template
	 */
	public void setObjectLookup(IObjectLookup lookup);

	/**
	 * Renders without a data row. VelocityContentRenderer delegates to the four-argument form with
	 * null.
	 */
	public String render(StateContext context, CustomDataSource dataSource, String template);

	/**
	 * @param context
	 *            the agent context
	 * @param dataSource
	 *            the source emitting the field used as variable
	 * @param template
	 *            the template to render
	 * @param dataRow
	 *            the data row to expose to the template, can be null
	 * @return the rendered text
	 */
	public String render(StateContext context, CustomDataSource dataSource, String template, IDataRow dataRow);
}
