/*
 * Sends a player's spell cast to the game master on a BlockerControl background thread, showing
 * "Waiting for GM..." over the game blocker view while it runs. The constructor starts the thread
 * itself, so creating an instance is what submits the spell.
 */
package com.calsatro.d20.pc.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

public class CastSpellTask
	extends BlockerControl
	{
		private final PC _pc;
		private final SpellBeingCast _spell;

		public CastSpellTask(final PC pc, final SpellBeingCast spell)
			{
				super("CastSpellTask", "Waiting for GM...", pc.accessGameBlockerView(), false);
				_pc=pc;
				_spell=spell;
				startThread();
			}
		
		@Override
		protected void work()
			{
				try
					{
						// The decision ID is removed from the spell object itself before it is
						// sent.
						_spell.removeDecisionID();
						this._pc.accessStub().spellRequested(_spell);
					}
				catch(TransportException te)
					{
						LoggingManager.warn(CastSpellTask.class, "Failed during spellRequested", te);
						// The spell is not retried; the player gets an error dialog and has to
						// cast again.
						D20LF.Dlg.showError(this._pc.accessFrame(), "Failed to communicate spell.  Please try again");
					}
			}
	}
