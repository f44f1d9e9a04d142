/*
 * Adds no methods to IDatasource; it only marks a kind of data source.
 */
package com.miterel.core.datasource;

public interface IDBDatasource extends IDatasource {

}
