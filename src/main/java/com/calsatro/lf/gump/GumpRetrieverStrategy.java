/*
 * Filter contract: a yes/no test per gump plus an array of permitted gump classes.
 */
package com.calsatro.lf.gump;

public interface GumpRetrieverStrategy {
	public boolean wantsGump(TabletopGump gump);

	public Class<? extends TabletopGump>[] allowedGumps();
}
