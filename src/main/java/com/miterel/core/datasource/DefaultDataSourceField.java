/*
 * The plain field type, written to agent files as DatasourceField.
 */
package com.miterel.core.datasource;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("DatasourceField")
public class DefaultDataSourceField extends AbstractDatasourceField {

}
