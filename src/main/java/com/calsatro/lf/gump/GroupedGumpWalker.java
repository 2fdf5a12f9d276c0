/*
 * Callback that receives one list of groupable gumps per walk call.
 */
package com.calsatro.lf.gump;

import java.util.List;

public interface GroupedGumpWalker {
	public void walk(List<GroupableGump> gumps_shortlist_sameGroup);
}
