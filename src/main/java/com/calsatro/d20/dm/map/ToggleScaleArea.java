/*
 * Binds the DM's image-scaler instrument to a toggle button on the quick scale hot key and
 * registers that toggle with the instrument. Engaging asks the DM for its scale console.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.map.instrument.MapInstrument_ImageScaler;

public class ToggleScaleArea extends ToggleMapInstrumentArea<MapInstrument_ImageScaler> {

	public ToggleScaleArea(DM dm) {
		super(dm, dm.peekScaleInstrument(), JudgeHotKeys.QUICK_SCALE, "showQuickScale");
		dm.peekScaleInstrument().pokeExternallyBoundToggle(this);
	}

	@Override // Abstract
	protected void engageInstrument(MapInstrument_ImageScaler instrument) {
		_dm.peekScaleConsole();
	}

}
