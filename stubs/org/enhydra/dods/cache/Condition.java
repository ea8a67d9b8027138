/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import java.io.Serializable;

/** A query condition: the DO's column index, the value and the operator. */
public class Condition implements Serializable {

    private final int columnIndex;
    private final Object value;
    private final String operator;

    public Condition(int columnIndex, Object value, String operator) {
        this.columnIndex = columnIndex;
        this.value = value;
        this.operator = operator;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public Object getValue() {
        return value;
    }

    public String getOperator() {
        return operator;
    }
}
