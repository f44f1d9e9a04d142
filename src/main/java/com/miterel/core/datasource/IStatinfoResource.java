package com.miterel.core.datasource;

/**
 * A node of a data source's statistics tree; toString gives the whole tree.
 */
public interface IStatinfoResource {

	public Object getData(String key);
}
