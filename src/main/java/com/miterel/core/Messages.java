/*
 * Plain String constants with positional placeholders, and {0} is the data source name in every
 * one. The Custom and RSS folder and output-file patterns share the same texts under separate
 * keys.
 */
package com.miterel.core;

/**
 * MessageFormat patterns of the lines the data sources write to the agent log.
 */
public class Messages {

	public static final String datasource_Custom_openDatasource = "Opening custom data source {0}";
	public static final String datasource_Custom_failedToCreateDirectory = "Data source {0}: failed to create the folder {1}";
	public static final String datasource_Custom_openOutputFile = "Data source {0}: writing to {1}";
	public static final String datasource_DB_openDatasource = "Opening database data source {0} ({1}, {2})";
	/**
	 * {1} is the count of rows the data source processed.
	 */
	public static final String datasource_DB_closed = "Data source {0} closed, {1} rows processed";
	public static final String datasource_Text_openDatasource = "Opening data source {0}";
	public static final String datasource_RSS_failedToCreateDirectory = "Data source {0}: failed to create the folder {1}";
	public static final String datasource_RSS_openOutputFile = "Data source {0}: writing to {1}";
}
