/*
 * Holds an RSS field's name and the mask from which RSSDataSource builds its value; the mask is a
 * variable template for text fields and a SimpleDateFormat pattern for date fields.
 */
package com.miterel.core.datasource.rss;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.datasource.AbstractDatasourceField;

@XStreamAlias("RSSDatasourceField")
public class RSSDataSourceField extends AbstractDatasourceField {

	public static final String ENTER_MASK_IN_FORMAT_YYYY_MM_DD = "<Enter date mask>";
	
	@XStreamAlias("RSSDataSourceField")
    private String mask;

	public RSSDataSourceField(String name) {
		this(name, null);
	}	
	
	public RSSDataSourceField(String name, String mask) {
		setName(name);
		// With no mask given, the item publish date gets a placeholder asking for a date mask, and
		// every other field, the channel publish date included, gets ${var}, which stands for the
		// field's captured text.
		if (mask == null) {
			if (RSSDataSource.ITEM_PUBLISH_DATE.equals(name)) {
				this.mask = ENTER_MASK_IN_FORMAT_YYYY_MM_DD;
			} else {
				this.mask = "${var}";
			}
		} else {
			this.mask = mask;
		}
	}	
	
	public void setMask(String mask) {
	    this.mask = mask;
	}
	
	public String getMask() {
	    return mask;
	}

}
