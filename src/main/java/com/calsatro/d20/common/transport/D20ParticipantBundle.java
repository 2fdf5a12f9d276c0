/*
 * Keeps the session roster, one judge and a name-sorted list of players, and notifies registered
 * watchers after each change. Every mutator except watch is synchronized, and each successful
 * change ends in updateWatchers. updateWatchers re-sorts the players and hands the notification to
 * D20LF.swingSafe. move and merge convert the roster to and from a D20ParticipantMover: move sends
 * the judge and the active players, and merge takes the judge's name and the incoming players.
 * accessPlayer ignores case when matching names, while merge and removePlayer match names exactly.
 */
package com.calsatro.d20.common.transport;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.common.D20LF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class D20ParticipantBundle implements Serializable
{
	private static final long serialVersionUID = 8787948162902897047L;
	private final ArrayList<Watcher> _watchers = new ArrayList<Watcher>();
	private final D20Participant _judge;
	private final ArrayList<D20Participant> _players;

	public D20ParticipantBundle(String judgeName)
	{
		this._judge = new D20Participant(judgeName, D20Participant.Type.Judge);
		this._players = new ArrayList<D20Participant>();
	}

	public synchronized void merge(D20ParticipantMover mover)
	{
		this._judge.setName(mover.getJudge().getName());

		// incoming players
		final ArrayList<D20Participant> moverPlayers = mover.getPlayers();

		// toggle existing
		for (final D20Participant player : this._players)
		{
			// contains uses D20Participant.equals, so an existing player stays active only if the
			// mover holds one with the exact same name and type.
			final boolean active = moverPlayers.contains(player);
			player.setActive(active);
		}
		// toss in all new ones
		for (final D20Participant player : moverPlayers)
		{
			// New arrivals are added as the mover's own objects and keep whatever active and busy
			// flags they arrived with.
			if (!this._players.contains(player))
				this._players.add(player);
		}

		updateWatchers();
	}

	public synchronized D20ParticipantMover move()
	{
		final ArrayList<D20Participant> actives = new ArrayList<D20Participant>(this._players.size());
		for (final D20Participant player : this._players)
		{
			// The mover shares these participant objects with the bundle; only the list is new.
			if (player.isPlayer() && player.isActive())
				actives.add(player);
		}

		return new D20ParticipantMover(this._judge, actives);
	}

	public void watch(final Watcher watcher)
	{
		this._watchers.add(watcher);
	}

	public D20Participant getJudge()
	{
		return this._judge;
	}

	public synchronized List<D20Participant> accessJudgeAndPlayers()
	{
		ArrayList<D20Participant> participants = new ArrayList<D20Participant>(accessPlayers());
		// The judge always comes first, followed by the players in their last sorted order.
		participants.add(0, getJudge());

		return participants;
	}

	public synchronized List<D20Participant> accessPlayers()
	{
		// Returns a read-only view of the live list rather than a copy, so it reflects later
		// changes.
		return Collections.unmodifiableList(this._players);
	}

	public synchronized D20Participant activatePlayer(String name)
	{
		D20Participant player = accessPlayer(name);

		if (null == player)
			return addPlayer(name);

		player.setActive(true);

		updateWatchers();

		return player;
	}

	public synchronized boolean deactivatePlayer(String name)
	{
		final D20Participant player = accessPlayer(name);
		if (null != player)
		{
			// Deactivating also removes the player, so containsPlayer is false afterwards and a
			// later activatePlayer creates a fresh participant.
			player.setActive(false);
			this._players.remove(player);

			updateWatchers();

			return true;
		}

		return false;
	}

	public synchronized D20Participant addPlayer(String name)
	{
		// An existing player with the same name in any case is removed first, so adding Ann when
		// ann exists replaces ann and notifies the watchers twice.
		if (accessPlayer(name) != null)
			deactivatePlayer(name);

		final D20Participant player = new D20Participant(name, D20Participant.Type.Player);
		player.setActive(true);

		this._players.add(player);

		updateWatchers();

		return player;
	}

	public synchronized boolean containsPlayer(final String name)
	{
		return null != accessPlayer(name);
	}

	public synchronized D20Participant accessPlayer(final String name)
	{
		// Built only to read the name back. With a null name, equalsIgnoreCase is false for every
		// entry, so the method returns null.
		final D20Participant targetPlayer = new D20Participant(name, D20Participant.Type.Player);
		for (final D20Participant player : this._players)
		{
			if (player.getName().equalsIgnoreCase(targetPlayer.getName()))
				return player;
		}

		return null;
	}

	public synchronized boolean removePlayer(final String name)
	{
		// Walks from the end and removes the first exact, case-sensitive player match found.
		for (int i = this._players.size(); i-- > 0;)
		{
			D20Participant participant = this._players.get(i);
			if (participant.isPlayer())
			{
				if (name.equals(participant.getName()))
				{
					this._players.remove(i);

					updateWatchers();

					return true;
				}
			}
		}

		return false;
	}

	private void updateWatchers()
	{
		// Sorting happens here, under the caller's lock, so every change leaves the players in
		// name order.
		Collections.sort(this._players);

		D20LF.swingSafe(new SafeRunnable("updateWatchers")
		{
			@Override
			protected void safeRun()
			{
				for (final Watcher watcher : _watchers)
				{
					// A failing watcher is logged and skipped, so the remaining watchers are still
					// called.
					try
					{
						watcher.watch(D20ParticipantBundle.this);
					}
					catch (Exception e)
					{
						LoggingManager.severe(D20ParticipantBundle.class, "Failed to update watcher: " + watcher);
					}
				}
			}
		}, false);
	}

	public static interface Watcher
	{
		public void watch(D20ParticipantBundle bundle);
	}
}
