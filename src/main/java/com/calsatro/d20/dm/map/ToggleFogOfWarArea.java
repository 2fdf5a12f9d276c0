/*
 * Binds the DM's fog-of-war instrument to a toggle button on the quick fog-of-war hot key and
 * registers that toggle with the instrument. Engaging asks the DM for its fog-of-war console.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;

public class ToggleFogOfWarArea extends ToggleMapInstrumentArea<MapInstrument_FogOfWar> {

	public ToggleFogOfWarArea(DM dm) {
		super(dm, dm.peekFowInstrument(), JudgeHotKeys.QUICK_FOW, "showQuickFoW");
		dm.peekFowInstrument().pokeExternallyBoundToggle(this);
	}

	@Override // Abstract
	protected void engageInstrument(MapInstrument_FogOfWar instrument) {
		_dm.peekFowConsole();
	}

}
