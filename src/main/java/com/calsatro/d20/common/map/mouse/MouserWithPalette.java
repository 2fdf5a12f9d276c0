/*
 * A named mouser that supplies a Swing component for its palette.
 */
package com.calsatro.d20.common.map.mouse;

import com.sengent.common.control.Named;

import javax.swing.JComponent;

public interface MouserWithPalette extends Named {
	JComponent getPaletteContent();
}
