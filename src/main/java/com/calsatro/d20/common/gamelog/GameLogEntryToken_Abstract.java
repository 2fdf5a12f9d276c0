package com.calsatro.d20.common.gamelog;

import java.awt.Dimension;

/**
 * Super class for log tokens which supplies data about the actor.
 */
public abstract class GameLogEntryToken_Abstract implements GameLogEntryToken {
	private static final long serialVersionUID = -8889208770415431305L;

	/**
	 * Marker UIN for tokens with no actor; hasActor compares against it.
	 */
	public static final long NO_ACTOR = -1;

	/**
	 * Icon size shared by subclasses, 32 by 32.
	 */
	protected static final Dimension ICON_SIZE = new Dimension(32, 32);
	/**
	 * Starts at 0, not NO_ACTOR, so hasActor is true until a UIN of -1 is set.
	 */
	private long _actorUIN;

	// Whether this record is public.
	private boolean _public = false;

	/**
	 * Whether the receiver has an actor
	 * 
	 * @return <code>true</code> if the receiver has an actor. Returns
	 *         <code>false</code> if the receiver does not have an actor.
	 */
	public final boolean hasActor() {
		return this._actorUIN != NO_ACTOR;
	}

	/**
	 * Get the UIN of the actor associated with the receiver
	 * 
	 * @return the UIN of the actor associated with the receiver
	 */
	public final long getActorUIN() {
		return this._actorUIN;
	}

	/**
	 * Set the UIN of the actor associated with the receiver
	 * 
	 * @param UIN
	 *            the actor's UIN
	 */
	public final void setActorUIN(long UIN) {
		this._actorUIN = UIN;
	}

	/**
	 * Empty by default, so tokens that do not override it add nothing to the log file.
	 */
	@Override
	public String toLogfileString() {
		// Subclasses supply the actual text
		return "";
	}

	/**
	 * Whether this log record is public.
	 * 
	 * @return the public flag
	 */
	public final boolean isPublic() {
		return _public;
	}

	/**
	 * Set whether or not this log record is public.
	 * 
	 * @param isPublic
	 */
	public final void setPublic(boolean isPublic) {
		this._public = isPublic;
	}
}
