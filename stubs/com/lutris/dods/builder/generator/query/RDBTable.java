/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

import java.io.Serializable;

public class RDBTable implements Serializable {

    private final String name;

    public RDBTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
