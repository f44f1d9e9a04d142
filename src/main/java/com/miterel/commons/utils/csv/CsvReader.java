package com.miterel.commons.utils.csv;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * A CSV reader over a UTF-8 file, with ',' as the delimiter until setDelimiter changes it.
 */
public class CsvReader extends com.csvreader.CsvReader {

	public CsvReader(String fileName) throws FileNotFoundException {
		super(fileName, ',', StandardCharsets.UTF_8);
	}
}
