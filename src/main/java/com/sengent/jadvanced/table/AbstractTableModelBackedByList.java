package com.sengent.jadvanced.table;

/**
 * The untyped form of the list-backed table model, for rows of any class. It extends the raw
 * type, so lists of any element type can be assigned.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractTableModelBackedByList extends com.calsatro.lf.table.AbstractTableModelBackedByList {
}
