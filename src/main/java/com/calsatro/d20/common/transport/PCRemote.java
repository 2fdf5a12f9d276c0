/*
 * Combines PCRemote_DMToAllPCs and PCRemote_DMToIndividualPC and adds attachPC to bind a PC.
 */
package com.calsatro.d20.common.transport;

import com.calsatro.d20.pc.PC;

public interface PCRemote extends PCRemote_DMToAllPCs, PCRemote_DMToIndividualPC
{
	public void attachPC(PC pc);
}
