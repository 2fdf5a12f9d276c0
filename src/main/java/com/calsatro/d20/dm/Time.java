/*
 * Keeps the game clock as whole seconds and stores it as decimal text in the campaign's game-time
 * file. Every change goes through updateTimeAndPersist, whether it comes from the add, subtract,
 * set and reset methods or from a GameRoundListener round event. That method clamps the value,
 * advances the round counter, optionally runs on-stay behaviours, fast healing and damage over
 * time, and writes the file. On a real change it also decays effects, refreshes the clock display,
 * broadcasts the game and logs the delta. The static helpers split a second count into days,
 * hours, minutes and seconds for display.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.GameRoundListener;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.game.GameModel;
import com.sengent.common.FileLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Time implements GameRoundListener {

	/**
	 * Elapsed game time in seconds, held between 0 and Integer.MAX_VALUE by updateTimeAndPersist.
	 */
	private long _time;

	private final File _persistFile;

	// one second
	public static final long SECOND = 1;

	// A DND round is 6 seconds
	public static final long ROUND = 6;

	// seconds in a minute
	public static final long MINUTE = 60;

	// In seconds
	public static final long HOUR = MINUTE * 60;

	// In seconds - 24 * 60 * 60 = 86400
	public static final long DAY = HOUR * 24;

	private boolean _night = false;

	// note that these are in seconds - night time starts at 8 o'clock (8 * 60 * 60)
	// and ends at 5 (5 * 60 * 60)
	private long _nightStartTime = HOUR * 8;
	private long _nightEndTime = HOUR * 5;

	private final DM _dm;

	public Time(DM dm) {
		_dm = dm;

		_persistFile = dm.accessCampaignConcrete().getGameTime();
		long time = loadState();
		// loadState yields 0 for a missing, empty or unreadable file, so this branch is taken only
		// when the file holds a negative number. It resets the clock to 0 and rewrites the file.
		if (time < 0) {
			updateTimeAndPersist(0, false);
		} else {
			// time adjustment not needed
			_time = time;
		}
	}

	public void addSecond() {
		addSecond(1);
	}

	public void subtractSecond() {
		addSecond(-1);
	}

	/**
	 * Second steps never run fast healing or damage over time. Rounds run them only when
	 * updateFastHealAndDOT is true, while minutes, hours and days always do.
	 */
	public void addSecond(int count) {
		addTime(SECOND * count, false);
	}

	public void addRound(boolean updateFastHealAndDOT) {
		addRound(1, updateFastHealAndDOT);
	}

	public void subtractRound() {
		addRound(-1, false);
	}

	public void addRound(int count, boolean updateFastHealAndDOT) {
		addTime(ROUND * count, updateFastHealAndDOT);
	}

	public void addMin() {
		addMin(1);
	}

	public void subtractMin() {
		addMin(-1);
	}

	public void addMin(int count) {
		addTime(MINUTE * count, true);
	}

	public void addHour() {
		addHour(1);
	}

	public void subtractHour() {
		addHour(-1);
	}

	public void addHour(int count) {
		addTime(HOUR * count, true);
	}

	public void addDay() {
		addDay(1);
	}

	public void subtractDay() {
		addDay(-1);
	}

	public void addDay(int count) {
		addTime(DAY * count, true);
	}

	/**
	 * Only the five unit constants are accepted as period. For example, addTime(HOUR, 2) adds 7200
	 * seconds with fast healing and damage over time, and a bare 6 is taken as ROUND.
	 */
	public void addTime(long period, int count) {
		if (period != DAY && period != HOUR && period != MINUTE
				&& period != ROUND && period != SECOND)
			throw new IllegalArgumentException("Unsupported period: "+period);

		addTime(period * count, true);
	}

	private void addTime(long increment, boolean updateFastHealAndDOT) {
		updateTimeAndPersist(_time + increment, updateFastHealAndDOT);
	}

	public long getRawTime() {
		return _time;
	}

	public void setRawTime(long time) {
		updateTimeAndPersist(time, false);
	}

	public void reset() {
		updateTimeAndPersist(0L, false);
	}

	private void updateTimeAndPersist(long time,
			boolean updateFastHealAndDOT) {
		// Negative results are clamped to 0, so subtracting past the start stops at 0.
		if (time < 0L) {
			time = 0L;
		}

		long delta = 0L;
		// A value past Integer.MAX_VALUE wraps to 0 with delta left at 0. The reset is still
		// persisted but triggers no round, decay, broadcast or log.
		if (time > Integer.MAX_VALUE) {
			time = 0L;
		} else {
			delta = time - _time;
		}

		_time = time;

		GameModel model = _dm.accessGameNative();


		// Rounds come from this call's delta alone and are truncated. One minute added from 0
		// gives 60 / 6 = 10 rounds, but six separate addSecond calls each give 1 / 6 = 0, so the
		// counter never moves for them. A backward change gives a negative count, which the round
		// counter ignores.
		int rounds = (int) (delta / ROUND);

		if (rounds > 0) {
			model.increaseRoundCounter( rounds );
		}


		if (updateFastHealAndDOT) {
			boolean dirty = false;
			// On-stay behaviours run for every active creature in play on each such change, even
			// when rounds is 0.
			for( Object o : _dm.accessGame().getActiveCreatures() ){
				if( o instanceof AbstractCreatureInPlay ){
					AbstractCreatureInPlay creatureInPlay = (AbstractCreatureInPlay) o;
					_dm.accessAppliedFeatureBehaviorManager().handleOnStay( creatureInPlay );
				}
			}
			dirty |= model.fastHealAllCreatures(rounds, _dm);
			dirty |= model.damageOverTimeAllCreatures(rounds, _dm);
			// Listeners are notified once, and only if fast healing or damage over time reported a
			// change.
			if (dirty)
				model.notifyPopulationChanged();
		}

		// The file is written before any listener runs, whether or not the time changed.
		persist();

		// Any nonzero change, forward or back, decays effects, refreshes the clock display with
		// formatTime, broadcasts the game and logs the signed delta.
		if (delta != 0) {
			model.decayAllEffects(rounds, _dm);
			_dm.updateDueToTimeChange();

			_dm.accessMainView().accessGameTime().refresh(
					formatTime());

			_dm.broadcastGame();

			logDelta(delta);

		}
	}

	private void logDelta(long delta) {
		try {
			// A logging failure is reported but does not undo the time change.
			_dm.addToGameLog(GameLogTokenFactory.gameTimeUpdate(delta));
		} catch (Exception e) {
			LoggingManager.severe(Time.class, "Failed to send time to game log", e);
		}
	}

	@Override
	public void gameRoundAdvanced() {
		// Each advanced game round moves the clock 6 seconds without fast healing or damage over
		// time.
		addRound(false);
	}

	private long loadState() {
		BufferedReader br = null;
		try {

			// Only the first line is parsed. A missing or empty file, or text that is not a long,
			// yields 0.
			if (_persistFile.isFile() && (_persistFile.length() > 0)) {
				br = new BufferedReader(new FileReader(_persistFile));
				String line = br.readLine();
				return Long.parseLong(line);
			}
			return 0L;
		} catch (Exception e) {
			return 0L;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	private void persist() {
		FileWriter w = null;
		try {
			// Write failures are ignored, so the file can lag behind _time.
			FileLibrary.ensurePathExists(_persistFile);
			w = new FileWriter(_persistFile);
			w.write(String.valueOf(_time));
		} catch (Exception e) {
			// do nothing for now
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * divides and returns an array containing the quotient[0],remainder[1]
	 */
	private static long[] div(long time, long period) {
		// For example, div(90061, DAY) gives {1, 3661}.
		long div = time / period;
		long mod = time % period;
		return new long[] { div, mod };
	}

	public static String formatRawTime(long time) {
		// The sign is dropped, so a negative delta reads like its size.
		if( time<0 ){
			time = -time;
		}
		StringBuilder msg = new StringBuilder();

		long[] rawTime = parseRawTime(time);
		// Leftover seconds become whole rounds with the remainder dropped, and parts equal to 0
		// are left out. So 3725 gives "1 hour, 2 minutes", and anything under 6 seconds gives an
		// empty string.
		rawTime[3] = rawTime[3] / Time.ROUND;

		String[] labels = { "day", "hour", "minute", "round" };
		for (int i = 0; i < labels.length; i++) {
			if (rawTime[i] > 0) {
				if (msg.length() > 0)
					msg.append(", ");
				msg.append(rawTime[i]).append(' ').append(labels[i]);
				if (rawTime[i] > 1)
					msg.append('s');
			}
		}

		return msg.toString();
	}

	private static long[] parseRawTime( long rawTime ){
		// For example, 90061 seconds gives {1, 1, 1, 1}: one day, one hour, one minute and one
		// second.
		long[] dayDiv = div( rawTime, DAY );
		long[] hourDiv = div( dayDiv[1], HOUR );
		long[] minDiv = div( hourDiv[1], MINUTE );

		// days, hours, minutes, seconds
		return new long[] { dayDiv[0], hourDiv[0], minDiv[0], minDiv[1] };
	}

	// formats as "HH:MM:SS, Day N"
	public String formatTime() {
		long[] parsedTime = parseRawTime( _time );

		StringBuffer buf = new StringBuffer( 64 );

		long hour = parsedTime[1];
		if (hour < 10)
			buf.append("0");
		buf.append(hour);

		buf.append(":");

		long min = parsedTime[2];
		if (min < 10)
			buf.append("0");
		buf.append(min);

		buf.append(":");

		long second = parsedTime[3];
		if( second<10 )
			buf.append( "0" );
		buf.append( second );

		// Days are shown counting from 1, so 90061 formats as "01:01:01, Day 2" and 0 as
		// "00:00:00, Day 1".
		buf.append(", Day ").append(parsedTime[0]+1);

		return new String(buf);
	}

	// use if you want a human readable timestring (prints readable scentences of game time)
	public String oldFormatTime() {
		long[] parsedTime = parseRawTime( _time );

		StringBuffer buf = new StringBuffer( 64 );
		if (parsedTime[0] > 0) {
			buf.append(parsedTime[0]).append(" day");
			if (parsedTime[0] > 1) {
				buf.append("s ");
			} else {
				buf.append(" ");
			}
		}
		if (parsedTime[1] > 0) {
			buf.append(parsedTime[1]).append(" hour");
			if (parsedTime[1] > 1) {
				buf.append("s ");
			} else {
				buf.append(" ");
			}
		}
		if (parsedTime[2] > 0) {
			buf.append(parsedTime[2]).append(" minute");
			if (parsedTime[2] > 1) {
				buf.append("s ");
			} else {
				buf.append(" ");
			}
		}
		if (parsedTime[3] > 0) {
			buf.append(parsedTime[3]).append(" second");
			if (parsedTime[3] > 1) {
				buf.append("s ");
			} else {
				buf.append(" ");
			}
		}
		// 3601 gives "1 hour 1 second have passed." and 0 gives "No time has passed."
		if (buf.length() > 0) {
			buf.append("have passed.");
		} else {
			buf.append("No time has passed.");
		}

		return new String(buf);
	}

	@Override
	public String toString() {
		return formatTime();
	}

}
