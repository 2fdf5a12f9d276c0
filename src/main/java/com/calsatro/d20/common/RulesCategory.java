/*
 * Names four kinds of rule content: skills, traits, spells and classes.
 */
package com.calsatro.d20.common;

public enum RulesCategory {
    Skills,

    Traits,

    Spells,

    Classes;
}
