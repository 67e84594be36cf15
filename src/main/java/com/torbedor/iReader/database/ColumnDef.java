/*
 * Pairs a column name with its SQL type text, as one fixed entry of a table definition.
 */
package com.torbedor.iReader.database;

/**
 * One column of a table definition: its name and its SQL type with constraints.
 */
public final class ColumnDef {
    public final String name;
    public final String type;

    public ColumnDef(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
