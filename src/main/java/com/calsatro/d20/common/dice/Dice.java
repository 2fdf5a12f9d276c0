/*
 * Reads dice notation into a count, sides and a modifier, rolls the dice with one shared
 * SecureRandom and records each roll in a RollResult. The String constructor reads a single term,
 * while ParseDice uses TERM to split a longer expression into one Dice per term and stores them in
 * _parts; after that, roll(), toString() and RollResult work on the parts instead of this object's
 * own count, sides and modifier. RollType decides how single dice roll (fudge or exploding) and
 * how they are totalled (keep best or keep worst), and RollResult can push a finished roll to
 * every open game log.
 */
package com.calsatro.d20.common.dice;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.gamelog.EnhancedGameLogGump;
import com.calsatro.lf.gump.TabletopGump;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dice of the form NdS+M, such as "2d6+3". A bare number is read as 0d0 plus that number. Dice
 * read by ParseDice hold their parts, and roll() then rolls every part into one result.
 */
public class Dice implements Serializable {
	private static final long serialVersionUID = -3370151738431932461L;

	private static final Random RANDOM = new SecureRandom();

	/**
	 * Matches the whole string as one term: an optional count, d or D, the sides, then an optional
	 * sign and modifier, with spaces allowed in between; an empty count is read as one die.
	 */
	private static final Pattern DICE = Pattern.compile("(\\d*)\\s*[dD]\\s*(\\d+)\\s*(?:([+-])\\s*(\\d+))?");

	private static final Pattern NUMBER = Pattern.compile("([+-]?)\\s*(\\d+)");

	/**
	 * Matches one term of a longer expression: an optional joining sign or separator, then dice or
	 * a bare number. It also consumes the spaces around the term, so the next term starts exactly
	 * where this match ends.
	 */
	private static final Pattern TERM = Pattern.compile("\\s*([+\\-,;]?)\\s*(\\d*\\s*[dD]\\s*\\d+|\\d+)\\s*");

	/**
	 * How the dice of one roll are combined. DICE adds them up; the others are chosen by the
	 * custom dice notation.
	 */
	public static enum RollType {
		/**
		 * In this class only FUDGE, DYNAMIC, KEEPBEST and KEEPWORST change how dice roll or total;
		 * the other values roll and sum like DICE.
		 */
		DICE, MINIMUM, PASSFAIL, FUDGE, KEEPBEST, KEEPWORST, DYNAMIC
	}

	private int _num;

	private int _sides;

	private int _mod;

	/**
	 * Advantage/disadvantage dice roll twice, and the result shows both rolls.
	 */
	private boolean _AD;

	private RollType _rollType = RollType.DICE;

	/**
	 * Null until ParseDice succeeds; once set, roll() and toString() use only the parts and ignore
	 * this object's own count, sides and modifier.
	 */
	private ArrayList<Dice> _parts;

	/**
	 * No dice: 0d0+0, which always rolls 0.
	 */
	public Dice() {
		this(0, 0, 0);
	}

	public Dice(int num, int sides) {
		this(num, sides, 0);
	}

	public Dice(int num, int sides, int mod) {
		this(num, sides, mod, false);
	}

	public Dice(int num, int sides, int mod, boolean AD) {
		_num = num;
		_sides = sides;
		_mod = mod;
		_AD = AD;
	}

	/**
	 * Deep copy: each part is copied one by one, so rolling or changing the copy leaves the source
	 * untouched.
	 */
	public Dice(Dice dice) {
		this(dice._num, dice._sides, dice._mod, dice._AD);
		_rollType = dice._rollType;
		if (dice._parts != null) {
			_parts = new ArrayList<Dice>();
			for (Dice part : dice._parts)
				_parts.add(new Dice(part));
		}
	}

	/**
	 * Reads one expression such as "1d20+5", "d8", "3d6-1" or "7".
	 */
	public Dice(String dice) throws DiceFormatException {
		if (dice == null)
			throw new DiceFormatException("null", "there is no text");
		// Matching uses the trimmed text, while errors quote the text as it was given.
		String text = dice.trim();
		Matcher m = DICE.matcher(text);
		if (m.matches()) {
			// For example "3d6-1" gives count 3, sides 6 and a modifier read as 1 and negated
			// below; "d8" gives 1d8+0.
			_num = m.group(1).isEmpty() ? 1 : parse(dice, m.group(1));
			_sides = parse(dice, m.group(2));
			_mod = m.group(3) == null ? 0 : parse(dice, m.group(4));
			if ("-".equals(m.group(3)))
				_mod = -_mod;
			return;
		}
		m = NUMBER.matcher(text);
		if (m.matches()) {
			// A bare number such as "-7" becomes 0d0-7, which always rolls exactly its modifier.
			_num = 0;
			_sides = 0;
			_mod = parse(dice, m.group(2));
			if ("-".equals(m.group(1)))
				_mod = -_mod;
			return;
		}
		throw new DiceFormatException(dice);
	}

	/**
	 * The patterns let only digits reach this point, so the only way to fail is a value beyond int
	 * range.
	 */
	private static int parse(String dice, String number) throws DiceFormatException {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException nfe) {
			throw new DiceFormatException(dice, number + " is too large");
		}
	}

	/**
	 * Reads a list of dice and numbers joined by '+', '-', ',' or ';', such as "1d20+1d6+2". A
	 * number is added to the modifier of the dice before it (or of the first dice). The parts are
	 * kept, so roll() on this Dice rolls them all.
	 */
	public ArrayList<Dice> ParseDice(String text) throws DiceFormatException {
		if (text == null)
			throw new DiceFormatException("null", "there is no text");
		ArrayList<Dice> parts = new ArrayList<Dice>();
		int pendingMod = 0;
		Matcher m = TERM.matcher(text);
		int end = 0;
		// Each match must begin exactly where the last one ended; any text that no term can read
		// stops the loop, and the check after it then rejects the input.
		while (end < text.length() && m.find(end) && m.start() == end) {
			if (m.end() == end)
				break;
			end = m.end();
			boolean negative = "-".equals(m.group(1));
			// The joining sign sits in group 1, so the term itself is always read as positive.
			Dice term = new Dice(m.group(2));
			// A bare number is folded into a modifier. Tracing "1d20+1d6+2": 1d20 and 1d6 become
			// parts and the 2 is added to 1d6, giving 1d20+0 and 1d6+2. In "2+1d20" the 2 waits in
			// pendingMod until a dice arrives.
			if (term._sides == 0 && term._num == 0) {
				int value = negative ? -term._mod : term._mod;
				if (parts.isEmpty())
					pendingMod += value;
				else
					parts.get(parts.size() - 1)._mod += value;
			} else {
				// Only numbers may follow a '-'; a ',' or ';' separator reads the next term as
				// positive.
				if (negative)
					throw new DiceFormatException(text, "dice cannot be subtracted");
				parts.add(term);
			}
		}
		// Leftover text, or an expression with no dice such as "5" alone, is rejected, and _parts
		// is left as it was.
		if (end < text.length() || parts.isEmpty())
			throw new DiceFormatException(text);
		parts.get(0)._mod += pendingMod;
		// The list returned is the same one kept here, so changes to it change later rolls.
		_parts = parts;
		return parts;
	}

	public int getNum() {
		return _num;
	}

	public void setNum(int num) {
		_num = num;
	}

	public int getSides() {
		return _sides;
	}

	public void setSides(int sides) {
		_sides = sides;
	}

	public int getMod() {
		return _mod;
	}

	public void setMod(int mod) {
		_mod = mod;
	}

	public boolean isAD() {
		return _AD;
	}

	public void setAD(boolean AD) {
		_AD = AD;
	}

	public RollType getRollType() {
		return _rollType;
	}

	public void SetRollType(RollType rollType) {
		_rollType = rollType;
	}

	/**
	 * False, and nothing changes, when the count would drop below zero.
	 */
	public boolean changeNum(int delta) {
		if (_num + delta < 0)
			return false;
		_num += delta;
		return true;
	}

	/**
	 * False, and nothing changes, when the dice would have fewer than one side.
	 */
	public boolean changeSides(int delta) {
		if (_sides + delta < 1)
			return false;
		_sides += delta;
		return true;
	}

	public boolean changeMod(int delta) {
		_mod += delta;
		return true;
	}

	/**
	 * One die; a die of zero sides always shows 0, and fudge dice show -1, 0 or 1.
	 */
	private int rollDie() {
		if (_rollType == RollType.FUDGE)
			return RANDOM.nextInt(3) - 1;
		if (_sides <= 0)
			return 0;
		// Exploding needs more than one side, since a d1 would show its top face every time and
		// recurse without end. A d6 that shows 6, then 6, then 2 counts as 14.
		int value = 1 + RANDOM.nextInt(_sides);
		// Exploding dice roll again on their highest face.
		if (_rollType == RollType.DYNAMIC && _sides > 1 && value == _sides)
			value += rollDie();
		return value;
	}

	/**
	 * The total alone, without recording the single dice.
	 */
	public int simpleRoll() {
		return roll().total();
	}

	public RollResult roll() {
		if (_parts != null && !_parts.isEmpty()) {
			// Each part rolls with its own count, roll type and modifier, and the combined result
			// adds up their totals, rolls and modifiers; this object's own roll type is not
			// applied.
			RollResult combined = new RollResult(this);
			for (Dice part : _parts)
				combined.add(part.roll());
			return combined;
		}
		// Advantage dice roll at least two: a 1d20 with AD rolls two d20, and RollResult keeps the
		// higher.
		int count = _AD ? Math.max(_num, 2) : _num;
		// A negative count set through setNum rolls no dice instead of failing.
		int[] rolls = new int[Math.max(count, 0)];
		for (int i = 0; i < rolls.length; i++)
			rolls[i] = rollDie();
		return new RollResult(this, rolls);
	}

	public static int roll(int num, int sides) {
		return new Dice(num, sides, 0).roll().total();
	}

	public static int roll(Dice dice) {
		return dice.roll().total();
	}

	/**
	 * The lowest and highest totals these dice can roll.
	 */
	public int minimum() {
		// With at least one side each die shows at least 1, and a zero-sided die shows 0. So 2d6+3
		// gives a minimum of 5 and a maximum of 15; parts, roll type and AD are not taken into
		// account.
		return _num * Math.min(_sides, 1) + _mod;
	}

	public int maximum() {
		return _num * Math.max(_sides, 0) + _mod;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Dice))
			return false;
		Dice d = (Dice) o;
		// Roll type and parts are left out of the comparison.
		return _num == d._num && _sides == d._sides && _mod == d._mod && _AD == d._AD;
	}

	@Override
	public int hashCode() {
		return ((_num * 31 + _sides) * 31 + _mod) * 2 + (_AD ? 1 : 0);
	}

	/**
	 * "2d6+3", "1d20+0" or "1d8-1"; parsed dice join their parts with '+'.
	 */
	@Override
	public String toString() {
		if (_parts != null && !_parts.isEmpty()) {
			StringBuilder buf = new StringBuilder();
			for (Dice part : _parts) {
				if (buf.length() > 0)
					buf.append('+');
				buf.append(part);
			}
			return buf.toString();
		}
		return _num + "d" + _sides + (_mod < 0 ? "" : "+") + _mod;
	}

	/**
	 * The single dice of one roll and its total. The total of keep-best and keep-worst rolls, and
	 * of advantage dice, counts only the kept die.
	 */
	public static class RollResult implements Serializable {
		private static final long serialVersionUID = 4305826187429137740L;

		/**
		 * A copy of the dice taken when the result is built, so later changes to the dice don't
		 * alter the record.
		 */
		private final Dice _dice;

		/**
		 * Every single die, from all parts when results are combined, including dice that a
		 * keep-best total leaves out.
		 */
		private final ArrayList<Integer> _rolls = new ArrayList<Integer>();

		private int _mod;

		private int _total;

		private RollResult(Dice dice) {
			_dice = new Dice(dice);
		}

		private RollResult(Dice dice, int[] rolls) {
			this(dice);
			_mod = dice._mod;
			int sum = 0;
			// Advantage and keep-best total only the highest die, keep-worst only the lowest, and
			// every other type the sum. AD rolls of 7 and 15 with a +5 modifier total 20, with
			// both dice still listed; with no dice the sum stays 0.
			if (rolls.length > 0 && (dice._AD || dice._rollType == RollType.KEEPBEST)) {
				sum = Integer.MIN_VALUE;
				for (int r : rolls)
					sum = Math.max(sum, r);
			} else if (rolls.length > 0 && dice._rollType == RollType.KEEPWORST) {
				sum = Integer.MAX_VALUE;
				for (int r : rolls)
					sum = Math.min(sum, r);
			} else {
				for (int r : rolls)
					sum += r;
			}
			for (int r : rolls)
				_rolls.add(r);
			_total = sum + _mod;
		}

		private void add(RollResult part) {
			_rolls.addAll(part._rolls);
			_mod += part._mod;
			_total += part._total;
		}

		public int total() {
			return _total;
		}

		public Dice getDice() {
			return _dice;
		}

		public ArrayList<Integer> getRolls() {
			return _rolls;
		}

		public int getMod() {
			return _mod;
		}

		/**
		 * Shows the roll in the dice box of every open game log: the notation, the given results
		 * and the color.
		 */
		public void SendToDiceBox(String color, String notation, ArrayList<Integer> results) {
			// Only game logs shown in a frame are updated; any failure is logged, the roll is not
			// shown, and the exception does not reach the caller.
			try {
				for (TabletopGump gump : Rules.getInstance().getAbstractApp().accessMenu().accessAllGumps()) {
					if (gump instanceof EnhancedGameLogGump && gump.isInFrame()) {
						EnhancedGameLogGump log = (EnhancedGameLogGump) gump;
						log.setDice(notation);
						log.setResults(results);
						log.setRoll(true);
						log.reloadBrowser(color);
					}
				}
			} catch (Exception e) {
				LoggingManager.warn(Dice.class, "Failed to show the roll in the dice box", e);
			}
		}

		/**
		 * "3, 5 + 2 = 10".
		 */
		@Override
		public String toString() {
			// Lists the rolls, then the modifier with its sign, then the total; for keep-best
			// rolls the total is not the sum of the listed dice.
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < _rolls.size(); i++) {
				if (i != 0)
					buf.append(", ");
				buf.append(_rolls.get(i));
			}
			if (_mod > 0)
				buf.append(" + ").append(_mod);
			else if (_mod < 0)
				buf.append(" - ").append(-_mod);
			buf.append(" = ").append(_total);
			return buf.toString();
		}
	}
}
