/*
 * Sends game log entries to one player after filtering them for what that player may see. Each
 * token is kept, hidden or made anonymous according to its public flag, creature ownership and
 * creature visibility. Composite tokens are handled by recursion. One PublicizeMetaData object
 * records, across the whole walk, whether anything changed and whether any visible content
 * remains. An unchanged entry is returned as is, and a changed one is rebuilt. A changed entry
 * that has no visible content becomes null and is not sent.
 */
package com.calsatro.d20.dm.transport.channel;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Composite;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Creature;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_CreatureRollResult;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_D20;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Dice;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.transport.exceptions.TransportException;

/**
 * Publicizes game log entries for a player before they are sent.
 */
public class Channel_GameLog extends AbstractChannel {
	public Channel_GameLog(ChannelBox box) {
		super(box);
	}
	
	
	/**
	 * The username comes from the box's client key. Sending happens only when a stub is connected
	 * and filtering left an entry. A TransportException is logged and not thrown again.
	 */
	public void sendGameLogEntry(DM dm, GameLogEntry entry) {
		try{
			String pcUsername = DM.resolveUsername(_box.accessClientKey());
			GameLogEntry publicEntry = publicizeForUser(dm, entry, pcUsername);
			if (_box != null && _box.accessStub() != null && publicEntry != null)
				_box.accessStub().sendGameLogEntry(publicEntry);
		} catch (TransportException te){
			LoggingManager.severe(Channel_GameAndMap.class, "tripped sending game log", te);
		}
	}
	
	/**
	 * Starts with allInvisible true, so an entry is dropped after a change unless some token sets
	 * it to false.
	 */
	private static class PublicizeMetaData {
		private boolean changed = false;
		private boolean allInvisible = true;
	}
	
	/**
	 * The owner "Publicly Owned" counts as owned by every PC.
	 */
	private static boolean isCreatureOwnedBy(CreatureInPlay mob, String pcUsername){
		if (mob == null)
			return false;
		String owner = mob.getOwner();
		if ("Publicly Owned".equals(owner))
			return true;
		return null != owner && owner.equals(pcUsername);
	}
	
	private static CreatureInPlay accessCreature(DM dm, long UIN){
		return (CreatureInPlay) dm.accessGameNative().accessCreatureByUIN(UIN);
	}
	
	/**
	 * A creature that is not found (null) counts as invisible. An owner always sees its creature,
	 * and for anyone else the creature's own visibility check against the DM decides.
	 */
	private static boolean isCreatureVisible(DM dm, CreatureInPlay mob, String pcUsername){
		if (mob == null)
			return false;
		if (isCreatureOwnedBy(mob, pcUsername)) // owned
			return true;
		// not owned by PC
		return mob.determineIfCreatureIsVisible(dm);
	}
	
	/**
	 * A visible creature is kept, unless it is neither public nor owned by this PC and its team is
	 * unknown; then it is made anonymous. An invisible creature is always made anonymous and
	 * leaves allInvisible unchanged. For example, a visible creature owned by another PC with an
	 * unknown team becomes anonymous but still marks the entry as visible.
	 */
	private static GameLogEntryToken_Creature publicizeCreature(DM dm, GameLogEntryToken_Creature token, String pcUsername, PublicizeMetaData state){
		CreatureInPlay mob = accessCreature(dm, token.getActorUIN());
		if(isCreatureVisible(dm, mob, pcUsername)){
			state.allInvisible = false;
			final String owner = mob.getOwner();
			if(!"Publicly Owned".equals(owner) && !pcUsername.equals(owner) && D20LF.Team.isUnknown(mob.getTemplate().getTeam())){ // anonymize only if mob is neither publicly owned nor owned by this PC
				state.changed = true;
				//TODO Consider adding a flag to the token or token factory about Whom exactly is swapped: Publicly Owned, self, or other PC
				return GameLogEntryToken_Creature.makeAnonymousCreatureToken();
			} else
				return token;
		} else {
			//TODO Consider adding a flag to the token or token factory about Whom exactly is swapped: Publicly Owned, self, or other PC
			state.changed = true;
			return GameLogEntryToken_Creature.makeAnonymousCreatureToken();
		}
	}
	
	private static GameLogEntryToken_Composite publicizeComposite(DM dm, GameLogEntryToken_Composite token, String pcUsername, PublicizeMetaData state){
		return new GameLogEntryToken_Composite(publicize(dm, token.getTokens(), pcUsername, state));
	}
	
	private static GameLogEntryToken_D20 publicizeD20(DM dm, GameLogEntryToken_D20 token, String pcUsername, PublicizeMetaData state){
		if(token.isPublic())
			return token;
		else { // not public
			//TODO consider indicating the receiving PC owns the caster
			state.changed = true;
			return GameLogEntryToken_D20.HIDDEN;
		}
	}
	
	/**
	 * Unlike the other hidden tokens, a hidden dice roll also clears allInvisible. An entry whose
	 * only change is a hidden roll is still sent, with the roll hidden.
	 */
	private static GameLogEntryToken_Dice publicizeDiceRoll(DM dm, GameLogEntryToken_Dice token, PublicizeMetaData state){
		if(token.isPublic())
			return token;
		else { // not public
			//TODO consider indicating the receiving PC owns the caster
			state.changed = true;
			state.allInvisible = false;
			return GameLogEntryToken_Dice.HIDDEN;
		}
	}
	
	private static GameLogEntryToken_Text publicizeCreatureRollResult(DM dm, GameLogEntryToken_CreatureRollResult token, String pcUsername, PublicizeMetaData state){
		if(token.isPublic())
			return token;
		else { // not public
			state.changed = true;
			return GameLogEntryToken_CreatureRollResult.HIDDEN;
		}
	}
	
	/**
	 * Writes into a new array of the same length and keeps each token's position, so the input
	 * array is never written to.
	 */
	private static GameLogEntryToken[] publicize(DM dm, GameLogEntryToken[] tokens, String pcUsername, PublicizeMetaData state){
		GameLogEntryToken[] publicTokens = new GameLogEntryToken[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			GameLogEntryToken token = tokens[i];
			if(token instanceof GameLogEntryToken_Creature){
				publicTokens[i] = publicizeCreature(dm, (GameLogEntryToken_Creature) token, pcUsername, state);
			} else if(token instanceof GameLogEntryToken_Composite){ // composites are publicized recursively
				publicTokens[i] = publicizeComposite(dm, (GameLogEntryToken_Composite) token, pcUsername, state);
			} else if(token instanceof GameLogEntryToken_D20) {
				publicTokens[i] = publicizeD20(dm, (GameLogEntryToken_D20) token, pcUsername, state);
			} else if(token instanceof GameLogEntryToken_Dice) {
				publicTokens[i] = publicizeDiceRoll(dm, (GameLogEntryToken_Dice) token, state);
			} else if (token instanceof GameLogEntryToken_CreatureRollResult){
				publicTokens[i] = publicizeCreatureRollResult(dm, (GameLogEntryToken_CreatureRollResult) token, pcUsername, state);
			} else {
				// keep any other token as is
				publicTokens[i] = token;
			}
		}
		return publicTokens;
	}
	
	/**
	 * For example, tokens [invisible creature, text] give changed=true and allInvisible=true, so
	 * the result is null. With a visible creature instead, the result is a rebuilt entry of the
	 * same type.
	 */
	public static GameLogEntry publicizeForUser(final DM dm, final GameLogEntry entry, final String pcUsername){
		GameLogEntryToken[] tokens = entry.getTokens();
		PublicizeMetaData state = new PublicizeMetaData();
		GameLogEntryToken[] publicTokens = publicize(dm, tokens, pcUsername, state);
		if (state.changed) {
			if (state.allInvisible)
				return null;
			else
				return new GameLogEntry(publicTokens, entry.getType());
		} else
			return entry;
	}
}
