/*
 * Assembles log entries from text, icon, creature and dice tokens, and files each entry under a
 * GameLogEntry.Type channel. Plain messages are one coloured text token, and creature messages
 * start with a creature token followed by text. Roll messages mix text with dice tokens and, when
 * asked, also send the roll to the dice box. The nested classes group builders by subject, but
 * each builder still picks its own channel.
 */
package com.calsatro.d20.common.gamelog;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.cards.Card;
import com.calsatro.d20.common.cards.DeckOfCards;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tokens and entries of the game log, so every message of one kind looks alike. The
 * entries are filed under the channels of GameLogEntry.Type.
 */
public final class GameLogTokenFactory {

	/**
	 * Names and drawn cards are 1.1 times the base size and round banners 1.3. Both are above 1.0,
	 * so that text is also bold.
	 */
	private static final float SCALE_NAME = 1.1f;
	private static final float SCALE_ROUND = 1.3f;

	private GameLogTokenFactory() {
	}

	// ================================================
	// tokens

	public static GameLogEntryToken_Text buildText(String text) {
		return new GameLogEntryToken_Text(text);
	}

	public static GameLogEntryToken_Text buildText(String text, GameLogColors color) {
		return new GameLogEntryToken_Text(text, color);
	}

	public static GameLogEntryToken_ImageIcon buildCtrIcon(short imageID) {
		return new GameLogEntryToken_ImageIcon(ImageProvider.Categories.CREATURE, imageID);
	}

	/**
	 * The judge's name, as the actor of the judge's rolls and cards.
	 */
	public static GameLogEntryToken_Text buildJudge(String name) {
		GameLogEntryToken_Text token = new GameLogEntryToken_Text(name, SCALE_NAME, GameLogColors.JUDGE);
		token.setActorUIN(GameLogEntryToken_Abstract.NO_ACTOR);
		return token;
	}

	/**
	 * The creature's picture and name; a null creature stands for the judge.
	 */
	public static GameLogEntryToken_Creature buildCreature(AbstractCreatureInPlay creature) {
		return new GameLogEntryToken_Creature(creature);
	}

	/**
	 * Every entry builder goes through here, so the tokens land in the entry in argument order.
	 */
	private static GameLogEntry entry(String type, GameLogEntryToken... tokens) {
		return new GameLogEntry(tokens, type);
	}

	// ================================================
	// messages

	public static GameLogEntry buildInfoMessage(String message) {
		// Info, system and error messages all go to the SYSTEM channel and differ only in colour.
		return entry(GameLogEntry.Type.SYSTEM, buildText(message, GameLogColors.INFO));
	}

	public static GameLogEntry buildSystemMessage(String message) {
		return entry(GameLogEntry.Type.SYSTEM, buildText(message, GameLogColors.SYSTEM));
	}

	public static GameLogEntry buildErrorMessage(String message) {
		return entry(GameLogEntry.Type.SYSTEM, buildText(message, GameLogColors.ERROR));
	}

	/**
	 * An error of the chat, such as a tell to an unknown player; only its sender sees it.
	 */
	public static GameLogEntry buildChatErrorMessage(String message) {
		// Filed under TELL, so it appears with the tells rather than with the system messages.
		return entry(GameLogEntry.Type.TELL, buildText(message, GameLogColors.ERROR));
	}

	/**
	 * Out-of-character chat to everyone: "name: message".
	 */
	public static GameLogEntry buildChatToAllMessage(String message, String from) {
		GameLogEntry entry = entry(GameLogEntry.Type.OOC, new GameLogEntryToken_Text(from + ": ", GameLogColors.PLAYER),
				buildText(message));
		// The sender's name is recorded on the entry as well as written in its text.
		entry.setFromPlayer(from);
		return entry;
	}

	/**
	 * A tell: "from > to: message", filed under Tells with both ends recorded.
	 */
	public static GameLogEntry buildTellPlayerMessage(String message, String from, String to) {
		GameLogEntry entry = entry(GameLogEntry.Type.TELL, new GameLogEntryToken_Text(from + " > " + to + ": ", GameLogColors.TELL),
				buildText(message, GameLogColors.TELL));
		// setupTell takes the recipient first and the sender second, the reverse of this method's
		// parameters.
		entry.setupTell(to, from);
		return entry;
	}

	/**
	 * The creature followed by the text, as for its actions.
	 */
	public static GameLogEntry buildCtr(AbstractCreatureInPlay creature, String text) {
		return entry(GameLogEntry.Type.GAME, buildCreature(creature), buildText(" " + text));
	}

	public static GameLogEntry buildMovement(AbstractApp<?> app, AbstractCreatureInPlay creature, int distance) {
		// The distance is formatted in the units chosen in the app's preferences.
		String units = app.accessPreferences().accessUnits().formatUnits(distance);
		return entry(GameLogEntry.Type.MOVEMENT, buildCreature(creature), buildText(" moves " + units));
	}

	// ================================================
	// initiative and time

	public static GameLogEntry buildNewRound(int round) {
		// The round banner is one token at scale 1.3, so it renders bold and larger than the text
		// around it.
		return entry(GameLogEntry.Type.GAME, new GameLogEntryToken_Text("[== Round " + round + " ==]", SCALE_ROUND, GameLogColors.ROUND));
	}

	public static GameLogEntry buildNextUpInInitiative(AbstractCreatureInPlay creature) {
		return entry(GameLogEntry.Type.GAME, buildText("Next up: ", GameLogColors.ROUND), buildCreature(creature));
	}

	/**
	 * "Time passes: 1 round" for a positive delta in seconds, "Time turned back: ..." for a
	 * negative one.
	 */
	public static GameLogEntry gameTimeUpdate(long delta) {
		String span = Time.formatRawTime(delta);
		// When the formatted span comes back empty, the raw seconds are spelled out; e.g. -1 gives
		// "Time turned back: 1 second", and -30 gives "30 seconds".
		if (span.length() == 0)
			span = Math.abs(delta) + " second" + (Math.abs(delta) == 1 ? "" : "s");
		String text = (delta < 0 ? "Time turned back: " : "Time passes: ") + span;
		return entry(GameLogEntry.Type.GAME, buildText(text, GameLogColors.ROUND));
	}

	// ================================================
	// dice

	/**
	 * Logs the roll and shows it in the dice box of the open game logs.
	 */
	public static GameLogEntry buildDice(GameLogEntryToken who, Dice.RollResult result, String color, boolean isPublic) {
		// The dice's own string serves as the notation, so this overload always updates the dice
		// box.
		return buildDice(who, result, color, result.getDice().toString(), isPublic);
	}

	/**
	 * A null notation leaves the dice box to the caller.
	 */
	public static GameLogEntry buildDice(GameLogEntryToken who, Dice.RollResult result, String color, String notation, boolean isPublic) {
		// Only a non-null notation sends the roll to the dice box; the log tokens are built either
		// way.
		if (null != notation)
			D20LF.swingSafe(() -> result.SendToDiceBox(color, notation, result.getRolls()), false);

		List<GameLogEntryToken> tokens = new ArrayList<GameLogEntryToken>();
		tokens.add(who);
		tokens.add(buildText(" rolls " + result.getDice() + ": "));
		// Dice are separated by commas; e.g. rolls of 3 and 5 with modifier -2 give "3, 5 - 2 = ",
		// followed by the total token.
		for (int i = 0; i < result.getRolls().size(); i++) {
			if (i > 0)
				tokens.add(buildText(", "));
			tokens.add(new GameLogEntryToken_Dice(result.getRolls().get(i), isPublic, true));
		}
		if (result.getMod() != 0)
			tokens.add(buildText(result.getMod() > 0 ? " + " + result.getMod() : " - " + (-result.getMod())));
		tokens.add(buildText(" = "));
		tokens.add(new GameLogEntryToken_Dice(result.total(), isPublic, false));
		return new GameLogEntry(tokens, GameLogEntry.Type.ROLLS);
	}

	/**
	 * A total worked out elsewhere, such as from a roll expression.
	 */
	public static GameLogEntry buildDice(GameLogEntryToken who, int total, String color, boolean isPublic) {
		return entry(GameLogEntry.Type.ROLLS, who, buildText(" rolls: "), new GameLogEntryToken_Dice(total, isPublic, false));
	}

	/**
	 * "creature saves (Fortitude): [d20] + mod = total vs DC dc, saved/failed".
	 */
	public static GameLogEntry buildSaveAgainst(AbstractCreatureInPlay creature, int raw, SavingThrow save, int dc, boolean isPublic) {
		// The save is made when the total reaches the DC. A raw 12 with modifier +3 against DC 15
		// totals 15 and is saved, while a modifier of -2 gives 10 and fails.
		int total = raw + save.getModifier();
		boolean saved = total >= dc;
		// Zero shows as "+ 0", and a negative modifier shows its absolute value after a minus.
		String mod = save.getModifier() < 0 ? " - " + (-save.getModifier()) : " + " + save.getModifier();
		return entry(GameLogEntry.Type.ROLLS, buildCreature(creature), buildText(" saves (" + save.getName() + "): "),
				new GameLogEntryToken_D20(Integer.toString(raw), creature.getUIN(), isPublic),
				buildText(mod + " = "),
				new GameLogEntryToken_CreatureRollResult(creature, total + " vs DC " + dc + (saved ? ", saved" : ", failed"), isPublic));
	}

	// ================================================
	// kinds of entries

	/**
	 * What a creature says and does, under Creature Chat.
	 */
	public static final class Dialog {
		private Dialog() {
		}

		private static GameLogEntry build(AbstractCreatureInPlay creature, String verb, String text) {
			// All dialog shares the DIALOG colour and the CREATURE_CHAT channel. Say, yell and
			// whisper also wrap the text in quotes.
			return entry(GameLogEntry.Type.CREATURE_CHAT, buildCreature(creature),
					buildText(" " + verb + " " + text, GameLogColors.DIALOG));
		}

		public static GameLogEntry buildSay(AbstractCreatureInPlay creature, String text) {
			return build(creature, "says:", "\"" + text + "\"");
		}

		public static GameLogEntry buildYell(AbstractCreatureInPlay creature, String text) {
			return build(creature, "yells:", "\"" + text + "\"");
		}

		public static GameLogEntry buildWhisper(AbstractCreatureInPlay creature, String text) {
			return build(creature, "whispers:", "\"" + text + "\"");
		}

		public static GameLogEntry buildEmote(AbstractCreatureInPlay creature, String text) {
			return build(creature, "", text);
		}

		public static GameLogEntry buildDo(AbstractCreatureInPlay creature, String text) {
			return build(creature, "does:", text);
		}

		public static GameLogEntry buildCard(GameLogEntryToken who, Card card) {
			// Cards and shuffles are filed under ROLLS, not under CREATURE_CHAT like the other
			// builders of this class.
			return entry(GameLogEntry.Type.ROLLS, who, buildText(" draws "), new GameLogEntryToken_Text(String.valueOf(card), SCALE_NAME, GameLogColors.INDIVIDUAL_DIE));
		}

		public static GameLogEntry buildDeck(GameLogEntryToken who, DeckOfCards deck) {
			return entry(GameLogEntry.Type.ROLLS, who, buildText(" shuffles a deck of " + deck.Size() + " cards"));
		}
	}

	public static final class Creature {
		private Creature() {
		}

		public static GameLogEntry rests(AbstractCreatureInPlay creature) {
			return entry(GameLogEntry.Type.GAME, buildCreature(creature), buildText(" rests.", GameLogColors.HEALING));
		}
	}

	public static final class FeatureEffect {
		private FeatureEffect() {
		}

		public static GameLogEntry elapsed(AppliedFeatureBehavior effect) {
			// The effect's name is written in the standard colour after the ROUND-coloured label.
			return entry(GameLogEntry.Type.GAME, buildText("Effect ended: ", GameLogColors.ROUND), buildText(effect.getName()));
		}
	}
}
