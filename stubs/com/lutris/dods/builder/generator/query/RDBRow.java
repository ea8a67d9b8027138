/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

/** One row that a stand-alone QueryBuilder read, with a value per selected column. */
public class RDBRow {

    private final RDBColumn[] columns;
    private final Object[] values;

    public RDBRow(RDBColumn[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public RDBColumnValue get(RDBColumn column) throws QueryException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getFullColumnName().equalsIgnoreCase(column.getFullColumnName())) {
                return new RDBColumnValue(columns[i], values[i]);
            }
        }
        throw new QueryException("Column " + column.getFullColumnName() + " is not in the row");
    }
}
