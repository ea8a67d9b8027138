/*
 * Stand-in for the data-object runtime (written from its callers): an object id, a decimal
 * number whose text is the DO handle.
 */
package com.lutris.appserver.server.sql;

import java.io.Serializable;
import java.math.BigDecimal;

public class ObjectId implements Serializable {

    private final BigDecimal value;

    public ObjectId(String handle) throws ObjectIdException {
        this(parse(handle));
    }

    public ObjectId(BigDecimal value) throws ObjectIdException {
        if (null == value) {
            throw new ObjectIdException("Object id is null");
        }
        this.value = value;
    }

    private static BigDecimal parse(String handle) throws ObjectIdException {
        try {
            return new BigDecimal(handle.trim());
        } catch (RuntimeException e) {
            throw new ObjectIdException("Invalid object id: " + handle);
        }
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    public String toString() {
        return value.toString();
    }

    public boolean equals(Object obj) {
        return (obj instanceof ObjectId) && ((ObjectId) obj).value.compareTo(value) == 0;
    }

    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }
}
