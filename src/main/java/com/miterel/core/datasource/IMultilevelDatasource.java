/*
 * Declares nothing beyond IDatasource and serves only as a type marker.
 */
package com.miterel.core.datasource;

public interface IMultilevelDatasource extends IDatasource {

}
