/*
 * Supplies rows from a plain text, CSV or Excel file as loop variables, one string array per row.
 * Nothing is opened until hasNext, next or isEmpty first calls readDataIfNecessary. That method
 * expands the file name against the agent's variable set once initWithContext has supplied it,
 * then builds dataIterator for the chosen format. restart drops dataIterator so the next access
 * reads the file from the top, and both restart and done close any text or CSV reader still open.
 */
package com.miterel.core.engine.statements;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.csv.CsvReader;
import com.miterel.core.Property;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IScope;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.variables.IVariableSet;
import com.miterel.core.variables.MaskNameGenerator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;

@XStreamAlias("FileDataIterator")
public class FileDataIterator extends AbstractIterator implements IIterator {

	public static final String PROP_FORMAT = "format";
	public static final String PROP_FILE_NAME = "file_name";
	public static final String PROP_SHEET_NAME = "sheet_name";
	public static final String PROP_SKIP_HEADER = "skip_header";
	public static final String PROP_DELIMITER = "separator";

	public final static int FORMAT_SIMPLE_TEXT = 0;
	public final static int FORMAT_CSV = 1;
	public final static int FORMAT_EXCEL = 2;

	@XStreamAlias("format")
	@Property(PROP_FORMAT)
	private int format = FORMAT_SIMPLE_TEXT;

	@XStreamAlias("fileName")
	@Property(PROP_FILE_NAME)
	private String fileName;

	@XStreamAlias("sheetName")
	@Property(PROP_SHEET_NAME)
	private String sheetName;

	@XStreamAlias("skipHeader")
	@Property(PROP_SKIP_HEADER)
	private boolean skipHeader;

	/**
	 * Used only for CSV, and only when it trims to one character: ';' and ' ; ' both select ';',
	 * while '::' or blank keep CsvReader's own delimiter.
	 */
	@XStreamAlias("delimiter")
	@Property(PROP_DELIMITER)
	private String delimiter = ",";

	/**
	 * Null means the file has not been read yet; readDataIfNecessary builds it and restart clears
	 * it.
	 */
	private transient Iterator<String[]> dataIterator = null;
	/**
	 * The text or CSV file being read, closed on restart and done.
	 */
	private transient Closeable openFile;
	/**
	 * Set by initWithContext; while it is null, the file name is used as written.
	 */
	private transient IVariableSet variableSet;
	/**
	 * Recomputed on every read of the file, true when no row is available at that point.
	 */
	private transient boolean empty = false;

	public FileDataIterator() {
		super();
	}

	public FileDataIterator(String fileName) {
		super();
		this.fileName = fileName;
	}

	/**
	 * Expects hasNext to have returned true, and the row must hold at least one value per variable
	 * name, since value i goes to name i; a text line is a one-value row, so it suits one variable
	 * name.
	 */
	@Override
	public Var[] next(IScope scope) {
		readDataIfNecessary();
		String[] vars = getVarNames();
		String[] data;
		Var[] result = new Var[vars.length];
		data = dataIterator.next();
		int i = 0;
		for (String var : vars) {
			result[i] = new Var(scope, var, data[i]);
			i++;
		}
		return result;
	}

	@Override
	public boolean hasNext() {
		readDataIfNecessary();
		return dataIterator.hasNext();
	}

	@Override
	public boolean restart() {
		// Nulling dataIterator makes the next access read the file again; Excel rows are held in
		// memory, so for them only the cached list is dropped.
		IOUtils.closeQuietly(openFile);
		dataIterator = null;
		return true;
	}

	@Override
	public boolean isEmpty() {
		readDataIfNecessary();
		return empty;
	}

	@Override
	public void initWithContext(StateContext context) {
		// Restarting here discards anything read before the variable set was known, so the next
		// access uses the expanded file name.
		variableSet = context.getAgentContext().getVariableSet();
		restart();
	}

	private void readDataIfNecessary() {
		if (dataIterator != null) {
			return;
		}
		try {
			String name = fileName;
			if (variableSet != null) {
				name = MaskNameGenerator.generate(fileName, variableSet);
			}
			if (format == FORMAT_SIMPLE_TEXT) {
				// Lines are read lazily, and the LineIterator is kept in openFile so restart and
				// done can close it.
				LineIterator lines = FileUtils.lineIterator(new File(name));
				openFile = lines;
				dataIterator = Iterators.transform(lines,
						new Function<String, String[]>() {
							@Override
							public String[] apply(String input) {
								return new String[] { input };
							}
						});
				return;
			} else if (format == FORMAT_EXCEL) {
				List<String[]> datalist = Lists.newArrayList();
				// The whole sheet is read into memory here, so later calls walk a list; row 0 is
				// treated as the header when skipHeader is set.
				HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(name));

				if (StringUtils.isNotBlank(sheetName)) {
					HSSFSheet sheet = wb.getSheet(sheetName);
					if (sheet == null) {
						throw new IllegalStateException("Missing sheet " + sheetName);
					}
					// Each cell is read as it shows, numbers and formula results included.
					DataFormatter formatter = new DataFormatter();
					HSSFFormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
					int rowNum = skipHeader ? 1 : 0;
					boolean hasData = true;
					while (hasData) {
						hasData = false;
						HSSFRow row = sheet.getRow(rowNum);
						if (row == null) {
							break;
						}
						String[] varNames = getVarNames();
						String[] data = new String[varNames.length];
						// Only the first varNames.length columns are read, giving one slot per
						// variable name; absent cells stay null, and a row with all of them absent
						// ends the loop, as does a row missing from the sheet.
						for (int colIndex = 0; colIndex < varNames.length; colIndex++) {
							HSSFCell cell = row.getCell(colIndex);
							if (cell == null) {
								continue;
							}
							hasData = true;
							String value = formatter.formatCellValue(cell, evaluator);
							data[colIndex] = value;
						}
						datalist.add(data);
						rowNum++;
					}
					dataIterator = datalist.iterator();
					return;
				} else {
					// Excel input requires a sheet name; a null or blank one fails before any row
					// is read.
					throw new IllegalStateException("Missing sheet name");
				}
			} else if (format == FORMAT_CSV) {
				final CsvReader csvReader = new CsvReader(name);
				// Wrapping close as a Closeable lets restart and done close the reader through
				// IOUtils.
				openFile = csvReader::close;
				String sep = StringUtils.trimToNull(delimiter);
				if (sep != null && sep.length() == 1) {
					csvReader.setDelimiter(sep.charAt(0));
				}
				if (skipHeader) {
					// No header line means no data, and empty becomes true.
					if (!csvReader.readHeaders()) {
						dataIterator = Collections.emptyIterator();
						return;
					}
				}

				dataIterator = new Iterator<String[]>() {
					// Reads one record ahead: this flag says whether a record is waiting, so
					// hasNext does no I/O, and next returns the waiting values before it advances.
					boolean next = csvReader.readRecord();

					@Override
					public boolean hasNext() {
						return next;
					}

					@Override
					public String[] next() {
						try {
							String[] values = csvReader.getValues();
							next = csvReader.readRecord();
							return values;
						} catch (IOException e) {
							// A read failure ends iteration, so later hasNext calls return false.
							next = false;
							throw new RuntimeException(e);
						}
					}

					@Override
					public void remove() {
					}
				};
				return;
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			// Runs in finally, so empty is also updated when opening fails; the hasNext call only
			// consults the CSV look-ahead flag or a LineIterator's buffered line, so no row is
			// lost.
			empty = dataIterator == null || !dataIterator.hasNext();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public boolean isSkipHeader() {
		return skipHeader;
	}

	public void setSkipHeader(boolean skipHead) {
		this.skipHeader = skipHead;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter
	 *            the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Writes the same field as setDelimiter, so a value set through either name lands in
	 * delimiter.
	 */
	public void setSeparator(String sep) {
		this.delimiter = sep;
	}

	@Override
	public void done() {
		IOUtils.closeQuietly(openFile);
	}

}
