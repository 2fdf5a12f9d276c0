/*
 * Declares an empty summary type with no fields or methods.
 */
package com.calsatro.d20.dm.map;

public class StoredMapSummary {

}
