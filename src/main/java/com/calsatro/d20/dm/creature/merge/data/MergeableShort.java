/*
 * Abstract base that fixes the merged value type to Short.
 */
package com.calsatro.d20.dm.creature.merge.data;

abstract
class MergeableShort
extends MergeableData<Short> {
}
