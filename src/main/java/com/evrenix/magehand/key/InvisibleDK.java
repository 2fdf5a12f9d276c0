package com.evrenix.magehand.key;

import com.evrenix.magehand.data.MarkerKey;

/**
 * Marks an element as invisible (hidden).
 * Non-presence implies 'visible.'
 */
public class InvisibleDK
extends MarkerKey
{ }
