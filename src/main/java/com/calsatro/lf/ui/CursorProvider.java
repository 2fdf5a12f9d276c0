/*
 * Supplies a Cursor on demand from whatever object implements it.
 */
package com.calsatro.lf.ui;

import java.awt.Cursor;

public interface CursorProvider
	{
    Cursor provideCursor();
	}
