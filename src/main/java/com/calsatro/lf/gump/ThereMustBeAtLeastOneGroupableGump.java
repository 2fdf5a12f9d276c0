package com.calsatro.lf.gump;

/**
 * Marker: a group of these always keeps one gump; closing the last one only hides its frame.
 */
public interface ThereMustBeAtLeastOneGroupableGump extends GroupableGump {
}
