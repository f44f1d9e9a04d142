/*
 * Renders a template string with Velocity, building a fresh context on every call. The context
 * holds helper objects, the locally set variables, the context lookup and, when a row is given,
 * that row's data keyed by field name. Local variables and the lookup stay set across calls, while
 * row data lives only for one render.
 */
package com.miterel.core.datasource.custom;

import com.google.common.collect.Maps;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.engine.statemachine.StateContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityContentRenderer implements IContentRenderer {

	public static final String ID = "velocity";

	private ArrayList<IContentRendererVariable> localVariables;
	private IObjectLookup lookup;

	public VelocityContentRenderer() {
	}

	@Override
	public void setVariables(Collection<IContentRendererVariable> vars) {
		// Copies the collection, so later changes to the caller's collection don't reach
		// templates.
		localVariables = new ArrayList<>(vars);
	}

	@Override
	public String render(StateContext context, CustomDataSource dataSource, String template) {
		return render(context, dataSource, template, null);
	}

	@Override
	public String render(StateContext context, CustomDataSource dataSource, String template, IDataRow dataRow) {
		StringWriter out = new StringWriter();
		VelocityContext velocityContext = new VelocityContext();
		// velocity methods
		velocityContext.put("Utils", new VelocityUtils());
		velocityContext.put("StringUtils", new StringUtils());

		// Locals are put before "ctx", so a local named ctx is replaced by the lookup.
		if (localVariables != null) {
			for (IContentRendererVariable iVar : localVariables) {
				velocityContext.put(iVar.getName(), iVar.getValue());
			}
		}

		velocityContext.put("ctx", lookup);

		// expose the row data keyed by field name
		if (dataRow != null) {
			Map<ICaptureItem, IDataSourceField> capture2field = dataSource.get_capture2field();
			// Entries follow the row's data order; two data items with the same field name keep
			// only the later one. This needs the data source opened so that its capture map is
			// built.
			Map<String, IData> fields = Maps.newLinkedHashMap();
			for (IData iData : dataRow.getData()) {
				IDataSourceField field = capture2field.get(iData.getCapture());
				fields.put(field.getName(), iData);
			}
			velocityContext.put("data", fields);
		}

		// "content" is the template name Velocity reports in its log and error messages. A template
		// that is not set renders as "".
		Velocity.evaluate(velocityContext, out, "content", new StringReader(StringUtils.defaultString(template)));

		return out.toString();

	}

	@Override
	public void setObjectLookup(IObjectLookup lookup) {
		this.lookup = lookup;
	}
}
