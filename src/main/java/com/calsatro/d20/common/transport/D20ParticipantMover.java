/*
 * Serializable carrier for a judge and a player list, built by D20ParticipantBundle.move and read
 * back by its merge; it stores both references as given, without copying.
 */
package com.calsatro.d20.common.transport;

import java.io.Serializable;
import java.util.ArrayList;

public final class D20ParticipantMover implements Serializable
{
	private static final long serialVersionUID = 4616554169421364612L;
	private final D20Participant _judge;
	private final ArrayList<D20Participant> _players;

	public D20ParticipantMover(D20Participant judge, ArrayList<D20Participant> players)
	{
		this._judge = judge;
		this._players = players;
	}

	public D20Participant getJudge()
	{
		return this._judge;
	}

	public ArrayList<D20Participant> getPlayers()
	{
		return this._players;
	}
}
