/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

import java.math.BigDecimal;

/** The value of a column in one row; it equals its column. */
public class RDBColumnValue {

    private final RDBColumn column;
    private final Object value;

    public RDBColumnValue(RDBColumn column, Object value) {
        this.column = column;
        this.value = value;
    }

    public BigDecimal getBigDecimal() throws QueryException {
        if (null == value || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            throw new QueryException(column.getFullColumnName() + " is not a number: " + value);
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof RDBColumn) {
            return column.getFullColumnName().equalsIgnoreCase(((RDBColumn) obj).getFullColumnName());
        }
        return super.equals(obj);
    }

    public int hashCode() {
        return column.getFullColumnName().toUpperCase().hashCode();
    }
}
