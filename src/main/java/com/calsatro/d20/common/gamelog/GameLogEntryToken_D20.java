/*
 * Image-and-text token that draws a d20 icon with the roll text at scale 1.4 and tags it with an
 * actor UIN and a public flag.
 */
package com.calsatro.d20.common.gamelog;

/**
 * Token used to display a d20 and the roll it landed on.
 * 
 * This is a "LOG TOKEN".
 */
public class GameLogEntryToken_D20 extends GameLogEntryToken_ImageIconFromFile {
	private static final long serialVersionUID = -9124631135014239555L;

	private static final String PATH_BLUE_ICON = "res/img/d20.png";

	private static final String PATH_AMBER_ICON = "res/img/d20amber.png";

	private static final String PATH_GREEN_ICON = "res/img/d20green.png";

	/**
	 * Has an empty roll and actor -1, which equals NO_ACTOR, so hasActor returns false; it is not
	 * public.
	 */
	public static final GameLogEntryToken_D20 HIDDEN = new GameLogEntryToken_D20("", -1, false);

	public GameLogEntryToken_D20(String roll, long actorUIN, boolean isPublic) {
		super(PATH_BLUE_ICON, roll, 1.4f);
		this.setActorUIN(actorUIN);
		setPublic(isPublic);
	}

	/**
	 * Uses the green icon for individual rolls and amber otherwise, while the three-argument
	 * constructor always uses blue.
	 */
	public GameLogEntryToken_D20(String roll, long actorUIN, boolean isPublic, boolean isIndividual) {
		super(isIndividual ? PATH_GREEN_ICON : PATH_AMBER_ICON, roll, 1.4f);
		this.setActorUIN(actorUIN);
		setPublic(isPublic);
	}
}
