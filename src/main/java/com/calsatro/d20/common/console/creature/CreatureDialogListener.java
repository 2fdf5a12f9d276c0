/*
 * Callback that receives an in-character speech entry as a game log entry.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.gamelog.GameLogEntry;

public interface CreatureDialogListener {
	public abstract void recognizeDialog_Speech(GameLogEntry entry);
}
