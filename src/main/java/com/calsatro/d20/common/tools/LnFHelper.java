/*
 * Debug helper that prints the current look-and-feel defaults to standard output, filtered by a
 * component-name prefix.
 */
package com.calsatro.d20.common.tools;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.UIManager;

public class LnFHelper
{
	public static void printDefaults(String comp) {
		// Drops a leading J so a Swing class name such as JButton matches keys such as
		// Button.font; an empty string or just J prints every entry.
		if(comp.startsWith("J"))
			comp  = comp.substring(1);
		final Set defaults = UIManager.getLookAndFeelDefaults().entrySet();
		for(final Iterator i = defaults.iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			if(comp.isEmpty() || entry.getKey().toString().toLowerCase().startsWith(comp.toLowerCase()))
				System.out.println(entry.getKey() + " = " + entry.getValue());
		}
	}
}
