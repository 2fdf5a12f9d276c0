/*
 * Writes <HTML> on construction and </HTML> on conclude; wrap passes null, and text already
 * starting with <html> in any letter case, through unchanged.
 */
package com.calsatro.lf;

public class HTMLTooltip extends HTMLBuilder {

	public HTMLTooltip() {
		htmlOn();
	}

	@Override
	public String conclude() {
		htmlOff();
		return super.conclude();
	}

	public static String wrap(String txt) {
		if (null == txt)
			return null;

		if (txt.toLowerCase().startsWith("<html>"))
			return txt;

		HTMLTooltip tip = new HTMLTooltip();
		tip.append(txt);
		return tip.conclude();
	}
}
