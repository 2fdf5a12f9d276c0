/*
 * Serializable, immutable wrapper of one link string, whose toString returns the link itself.
 */
package com.ralvavia.common.hyperlink;

import java.io.Serializable;

/**
 * A link sent between the game master's and the players' apps, to be followed on the other side.
 */
public class D20Hyperlink implements Serializable {

	private static final long serialVersionUID = -1757432046452718016L;

	private final String link;

	public D20Hyperlink(String link) {
		// Null is kept as given, so getLink and toString then return null.
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	@Override
	public String toString() {
		return link;
	}
}
