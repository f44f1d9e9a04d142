/*
 * Writes captured rows to one text file by rendering templates. open resolves the output path from
 * the agent's variables, creates its folder, opens the file in the configured encoding and sets up
 * the renderer. fillBegin then writes the header, each fill appends the body rendered for one row,
 * and fillEnd writes the footer and closes the file. The capture-to-field map built in open is
 * what the Velocity renderer reads to key each row's data by field name, so open must run before
 * any fill call. A statinfo entry records the file name and counts rendered rows.
 */
package com.miterel.core.datasource.custom;

import com.google.common.collect.Maps;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.Messages;
import com.miterel.core.Property;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.DataSourceException;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IMultilevelDatasource;
import com.miterel.core.datasource.INonDatabaseDatasource;
import com.miterel.core.datasource.IStatinfoResource;
import com.miterel.core.datasource.StatinfoResource;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.variables.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

@XStreamAlias("CustomDatasource")
public class CustomDataSource extends AbstractDatasource implements IMultilevelDatasource, INonDatabaseDatasource {

	public static final String PROP_OUTPUT_FILE = "output_file";
	public static final String PROP_ENCODING = "encoding";

	@XStreamAlias("header")
	private String headerTemplate;

	@XStreamAlias("foooter")
	private String footerTemplate;

	@XStreamAlias("body")
	private String bodyTemplate;

	@XStreamAlias("renderer")
	private String rendererId = VelocityContentRenderer.ID;

	@XStreamAlias("outputFile")
	@Property(PROP_OUTPUT_FILE)
	private String outputFileName;

	@XStreamAlias("append")
	private boolean append;

	@Property(PROP_ENCODING)
	@XStreamAlias("encoding")
	private String _encoding = "utf-8";

	/**
	 * Output path after variable expansion and normalization; set by open and used in log messages
	 * and the statinfo.
	 */
	transient private String _targetFileName;

	transient private FileOutputStream _fileOutputStream;
	transient private PrintWriter _printWriter;

	transient private IContentRenderer _renderer;
	transient private StatinfoResource _statinfoFile;
	private transient Map<ICaptureItem, IDataSourceField> _capture2field;

	/**
	 * Only drops the references; the file itself is closed by fillEnd.
	 */
	public void close() throws DataSourceException {
		_fileOutputStream = null;
		_printWriter = null;
	}

	@Override
	public void open() throws DataSourceException {
		super.open();

		getAgentContext().logInfo(MessageFormat.format(Messages.datasource_Custom_openDatasource, getName()));
		// Maps each field's capture item to the field; two fields with the same capture leave only
		// the later one. The map is rebuilt on every open.
		_capture2field = Maps.newHashMap();
		for (IDataSourceField field : getFields()) {
			_capture2field.put(field.getCapture(), field);
		}

		try {
			// The directory part returned by getFullPath keeps its trailing separator, for example
			// "out/a.xml" gives "out/", and a bare file name gives "", for the working folder ".".
			_targetFileName = FilenameUtils.normalize(FileNameGenerator.generate(outputFileName, getAgentContext().getVariableSet()));
			String folder = FilenameUtils.getFullPath(_targetFileName);
			log.debug("Open custom data source: " + _targetFileName);

			// create missing directory
			File f = new File(StringUtils.defaultIfEmpty(folder, "."));
			// The result of mkdirs is not used; the second existence check decides, so a folder
			// that is still missing fails open with code 2.
			if (!f.exists()) {
				f.mkdirs();
			}
			if (!f.exists()) {
				throw new DataSourceException(2, MessageFormat.format(Messages.datasource_Custom_failedToCreateDirectory, getName(), f));
			}

			getAgentContext().logInfo(MessageFormat.format(Messages.datasource_Custom_openOutputFile, getName(), _targetFileName));
			// The stream appends to an existing file at this path when append is set and truncates
			// it otherwise. The writer writes in the data source's encoding.
			_fileOutputStream = new FileOutputStream(_targetFileName, append);
			_printWriter = new PrintWriter(new OutputStreamWriter(_fileOutputStream, _encoding));

			if (StringUtils.equals(rendererId, VelocityContentRenderer.ID)) {
				_renderer = new VelocityContentRenderer();
				// The lookup reads the data source's context each time a template calls it, so
				// templates see variable values as they are at render time, under the name "ctx".
				_renderer.setObjectLookup(new IObjectLookup() {

					@Override
					public ContentRenderereVariable getVar(String name) {
						Var v = context.getVar(name);
						if (v == null) {
							return null;
						}
						return new ContentRenderereVariable(v.getName(), v.getValue());
					}

					@Override
					public boolean isBlank(String name) {
						// A missing variable, a null value or a value whose text is empty or only
						// whitespace all count as blank; for example, a value of "  " gives true.
						Var v = context.getVar(name);
						if (v == null) {
							return true;
						}
						if (v.getValue() == null) {
							return true;
						}
						if (StringUtils.isBlank(v.getValue().toString())) {
							return true;
						}
						return false;
					}

				});
			}

			// processed_rows starts at 0 here, and fill reads it back as an Integer.
			_statinfoFile = new StatinfoResource("custom");
			_statinfoFile.setData("file_name", _targetFileName);
			_statinfoFile.setData("processed_rows", new Integer(0));
		} catch (IOException e) {
			throw new DataSourceException(-1, e.getLocalizedMessage());
		}
	}

	@Override
	public void fillBegin() throws DataSourceException {
		super.fillBegin();
		renderTemplate(headerTemplate, null);
	}

	/**
	 * Writes without flushing; the text reaches the file when fillEnd closes the writer. A null
	 * row, as for header and footer, exposes no row data to the template.
	 */
	protected void renderTemplate(String template, IDataRow dataRow) {
		String rendered = _renderer.render(context, this, template, dataRow);
		_printWriter.write(rendered);
	}

	@Override
	public void fillEnd() throws DataSourceException {
		super.fillEnd();
		renderTemplate(footerTemplate, null);
		try {
			// Closing the writer also closes the stream beneath it, so the second close finds that
			// stream already closed.
			_printWriter.close();
			_fileOutputStream.close();
			// The writer keeps its write errors to itself; a failed write fails the data source.
			if (_printWriter.checkError()) {
				throw new IOException("Failed to write " + _targetFileName);
			}
		} catch (IOException e) {
			throw new DataSourceException(-1, e.getLocalizedMessage());
		}
	}

	/**
	 * fillEnd closes the stream but keeps the field set, so this stays true until close clears it.
	 */
	public boolean isOpen() {
		return _fileOutputStream != null;
	}

	public IStatinfoResource getDatasourceStatinfo() {
		return _statinfoFile;
	}

	@Override
	public void fill(IDataRow dataRow) throws DataSourceException {
		super.fill(dataRow);
		// While the agent is stopping, a row is neither written nor counted.
		if (agentContext.isStopping()) {
			return;
		}

		renderTemplate(bodyTemplate, dataRow);

		// For example, after three rendered rows the counter reads 3.
		Integer rowsProcessed = (Integer) _statinfoFile.getData("processed_rows");
		_statinfoFile.setData("processed_rows", new Integer(rowsProcessed + 1));
	}

	public String getHeaderTemplate() {
		return headerTemplate;
	}

	public void setHeaderTemplate(String headerTemplate) {
		this.headerTemplate = headerTemplate;
	}

	public String getFooterTemplate() {
		return footerTemplate;
	}

	public void setFooterTemplate(String footerTemplate) {
		this.footerTemplate = footerTemplate;
	}

	public void setBodyTemplate(String bodyTemplate) {
		this.bodyTemplate = bodyTemplate;
	}

	public String getBodyTemplate() {
		return bodyTemplate;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setEncoding(String encoding) {
		this._encoding = encoding;
	}

	public String getEncoding() {
		return _encoding;
	}

	/**
	 * Read by VelocityContentRenderer to name row data; null until open runs.
	 */
	public Map<ICaptureItem, IDataSourceField> get_capture2field() {
		return _capture2field;
	}
}
