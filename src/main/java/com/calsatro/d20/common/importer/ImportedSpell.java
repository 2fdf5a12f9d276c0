/*
 * Holds a spell's name, the level it is cast at and how many casts are left at that level, as a
 * plain mutable serializable value.
 */
package com.calsatro.d20.common.importer;

import java.io.Serializable;

/**
 * ImportedSpell an object that represents a spell.
 */
public class ImportedSpell implements Serializable {
    private static final long serialVersionUID = 1641645082001263845L;
    private String _name;
    private int _level;
    private int _castsLeft;

    public ImportedSpell(String name, int levelCast, int castsLeftAtLevel) {
        this._name = name;
        this._level = levelCast;
        this._castsLeft = castsLeftAtLevel;
    }

    public int getCastsLeft() {
        return _castsLeft;
    }

    public int getLevel() {
        return _level;
    }

    public String getName() {
        return _name;
    }

    public void setCastsLeft(int castsLeft) {
        _castsLeft = castsLeft;
    }

    public void setLevel(int level) {
        _level = level;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * Returns the names in the same order as the spells. An empty array gives an empty array, and
     * a null element throws NullPointerException.
     */
    public static String[] asNameArray(ImportedSpell[] spells) {
        final int count = spells.length;
        String[] names = new String[count];
        for (int trav = 0; trav < count; ++trav)
            names[trav] = spells[trav].getName();

        return names;
    }
}
