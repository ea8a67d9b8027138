/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

import java.io.Serializable;

/** A column of a table, as it is named in SQL. */
public class RDBColumn implements Serializable {

    private final RDBTable table;
    private final String name;

    public RDBColumn(RDBTable table, String name) {
        this.table = table;
        this.name = name;
    }

    public RDBColumn(RDBTable table, String name, boolean dataColumn) {
        this(table, name);
    }

    public String getTableName() {
        return table.getName();
    }

    public String getColumnName() {
        return name;
    }

    /** "<table>.<column>" */
    public String getFullColumnName() {
        return table.getName() + "." + name;
    }
}
