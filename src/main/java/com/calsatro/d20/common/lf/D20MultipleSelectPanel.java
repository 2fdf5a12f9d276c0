/*
 * Multiple-select panel that sets a 12-point common font and builds each bin's scroll pane through
 * D20LF's scroll-pane factory.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.MultipleSelectPanel;

import java.awt.Component;
import java.util.List;

import javax.swing.JScrollPane;

public class D20MultipleSelectPanel extends MultipleSelectPanel {

	public D20MultipleSelectPanel(List sourceItems) {
		super(sourceItems);
		setFont(D20LF.F.common(12.0F));
	}
	
	protected JScrollPane buildBinScrollPane(Component view) {
		return D20LF.Spcl.sPane(view);
	}
}
