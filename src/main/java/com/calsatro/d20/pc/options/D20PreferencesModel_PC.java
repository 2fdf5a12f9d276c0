package com.calsatro.d20.pc.options;

import com.calsatro.d20.common.options.D20PreferencesModel;

/**
 * The player's preferences, kept under the player folder whatever game is joined. The player sets
 * only keys the base model already knows.
 */
public final class D20PreferencesModel_PC extends D20PreferencesModel {
}
