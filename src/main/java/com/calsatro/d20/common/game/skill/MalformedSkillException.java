/*
 * Signals that an encoded skill line could not be parsed.
 */
package com.calsatro.d20.common.game.skill;

public class MalformedSkillException extends Exception {
	public MalformedSkillException(String message) {
		super(message);
	}
}
