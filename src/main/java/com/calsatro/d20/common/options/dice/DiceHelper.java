/*
 * Static helpers that store custom dice as XML files in the relative folder user/dice, one file
 * per die named by its encoded name. They also parse roll strings such as "2d6+3" into dice count,
 * faces and modifier. Loading, saving, deleting and parsing log failures instead of throwing, and
 * parsing falls back to defaults.
 */
package com.calsatro.d20.common.options.dice;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.dice.CustomDice;
import com.calsatro.d20.common.util.XML;
import com.sengent.common.FileLibrary;

import java.io.File;
import java.util.ArrayList;

public class DiceHelper {
	
	private static String getPath() {
		return "user/dice";
	}

	/**
	 * Returns an empty list when the folder is missing. Each regular file is read as a CustomDice
	 * and renamed from its decoded file name; a file that fails to load is logged and skipped.
	 */
	public static ArrayList loadSavedDice() {
		ArrayList diceList = new ArrayList();

		try {
			File folder = new File(getPath());
			if (folder.exists()) {
				File _files[] = folder.listFiles();
				for (int i = 0; i < _files.length; i++) {
					if (_files[i].isFile()) {
						File file = _files[i];

						try {
							CustomDice die = (CustomDice) XML.fromXML(file);
							die.assignName(FileLibrary.decodeIllegalCharacters(file.getName()));
							diceList.add(die);
						} catch (Exception e) {
							LoggingManager.warn(DiceHelper.class, "Failed to load dice from: " + file.getAbsolutePath(), e);
						}

					}
				}
			}

		} catch (Exception e) {
			LoggingManager.severe(DiceHelper.class, "Failed to load saved dice", e);
		}
		return diceList;
	}

	public static void saveDice(CustomDice die) {
		try {
			final File file = new File(getPath(), FileLibrary.encodeIllegalCharacters(die.accessName()));
			XML.toXML(die, file);

		} catch (Exception e) {
			LoggingManager.severe(DiceHelper.class, "Error occured while saving the custom dice: ", e);
		}
	}

	public static void deleteDice(CustomDice dice) {
		try {
			final File file = new File(getPath(), FileLibrary.encodeIllegalCharacters(dice.accessName()));
			FileLibrary.deleteOrThrow(file);
		} catch (Exception e) {
			LoggingManager.severe(DiceHelper.class, "Error occured while deleting the custom dice.", e);
		}
	}
	
	/**
	 * Takes the text after the first "d", cut at a "+" or "-": "2d8+1" gives 8, "d12" gives 12 and
	 * "1d6-2" gives 6. With no "d", or text that cannot be parsed, it returns 4.
	 */
	public static int determineFace(String roll) {
		String dieType = "";
		int rtn = 4;
		roll = roll.toLowerCase().trim();

		String parts[];
		try {
			int index = roll.indexOf("d");
			if (index >= 0) {
				dieType = roll.substring(index + 1);
				if (dieType.contains("+")) {
					parts = dieType.split("\\+");
					rtn = Integer.parseInt(parts[0]);
				} else if (dieType.contains("-")) {
					parts = dieType.split("\\-");
					rtn = Integer.parseInt(parts[0]);
				} else {
					rtn = Integer.parseInt(dieType);
				}
			}
		} catch (Exception e) {
			LoggingManager.warn(CustomDice.class, "Error occured while trying to determine the face value of this roll.\n" + e.getMessage());
		}

		return rtn;
	}

	/**
	 * Parses the digits before the first "d": "3d6" gives 3. A leading "d", a missing "d" or an
	 * unparseable prefix all give 1.
	 */
	public static int determineDiceCount(String roll) {
		int rtnValue = 1;

		roll = roll.toLowerCase().trim();

		try {

			int index = roll.indexOf("d");
			if (index >= 0) {
				if (index == 0) {
					rtnValue = 1;
				} else {
					String value = roll.substring(0, index);
					rtnValue = Integer.parseInt(value);
				}
			}

			return rtnValue;

		} catch (Exception e) {
			LoggingManager.warn(CustomDice.class, "Error occured while trying to determine the number of dice to roll.", e);
			return rtnValue;
		}
	}
	
	/**
	 * The number after the first "+" is returned as it is, and the number after the first "-" is
	 * negated: "2d6+3" gives 3 and "1d4-1" gives -1. When "+" is present it wins, and anything
	 * that cannot be parsed yields 0.
	 */
	public static int determineModifier(String roll) {

		int mod = 0;

		roll = roll.toLowerCase().trim();
		String parts[];
		try {

			if (roll.contains("+")) {
				parts = roll.split("\\+");
				mod = Integer.parseInt(parts[1]);
			} else if (roll.contains("-")) {
				parts = roll.split("\\-");
				mod = 0 - Integer.parseInt(parts[1]);
			}

		} catch (Exception e) {
			LoggingManager.warn(CustomDice.class, "Error occured while trying to determine the face value of this roll.", e);
		}

		return mod;
	}

}
