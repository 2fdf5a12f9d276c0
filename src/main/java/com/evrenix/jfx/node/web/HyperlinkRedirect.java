/*
 * Maps a clicked link to a decision: outer empty declines it, inner holds a replacement address.
 */
package com.evrenix.jfx.node.web;

import java.util.Optional;
import java.util.function.Function;

public interface HyperlinkRedirect extends Function<String, Optional<Optional<String>>>
{
	public static HyperlinkRedirect REDIRECT_TO_OS_BROWSER = new HyperlinkRedirectToBrowser();
}
