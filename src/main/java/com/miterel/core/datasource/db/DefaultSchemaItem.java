/*
 * Stores the name of a schema, table or column twice: as given, and with one leading and one
 * trailing quote string removed.
 */
package com.miterel.core.datasource.db;

import com.miterel.commons.utils.INamedItem;

import org.apache.commons.lang.StringUtils;

public class DefaultSchemaItem implements INamedItem {
    
    private String unQuotedName;
    private String quotedName;

    public DefaultSchemaItem(String quoteString, String fullQuotedName) {
        // With the quote "\"" and the name "\"Orders\"" the bare name is "Orders"; a name that
        // lacks the quotes is left unchanged.
        if (!quoteString.isEmpty()) {
            unQuotedName = StringUtils.removeEnd(StringUtils.removeStart(fullQuotedName, quoteString), quoteString);
        } else {
            unQuotedName = fullQuotedName;
        }
        quotedName = fullQuotedName;
    }
    
    @Override
    public String getName() {
        return unQuotedName;
    }
    
    public String getQuotedName() {
        return quotedName;
    }

    @Override
    public String getDescription() {
        return null;
    }
    
}
