/*
 * Declares no methods of its own; it only tags IDatasource implementations.
 */
package com.miterel.core.datasource;

public interface INonDatabaseDatasource extends IDatasource {

}
