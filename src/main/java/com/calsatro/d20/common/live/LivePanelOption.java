/*
 * Base for option panels: buildContent wraps the subclass's buildContent_Initial in a padded tint
 * panel, places that in a clear BorderLayout panel and returns it wrapped by TabletopGumpFrame.
 * buildContent is final, so subclasses change only the inner part. Labels from buildLabel take the
 * shared Live foreground colour, and the two-argument form aligns them left.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.BuildsContent;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.lf.gump.TabletopGumpFrame;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class LivePanelOption implements BuildsContent {
	@Override
	public final JComponent buildContent() {
		final D20TintPanel areaTint = new D20TintPanel(191);
		areaTint.setBorder(D20LF.Brdr.padded(2));
		areaTint.add(buildContent_Initial(), BorderLayout.CENTER);

		final JComponent area = PanelFactory.newClearPanel();
		area.setLayout(new BorderLayout());
		area.add(areaTint, BorderLayout.CENTER);

		return TabletopGumpFrame.wrap(area);
	}

	protected abstract JComponent buildContent_Initial();

	protected final JLabel buildLabel(final String txt,final int align,final int ff) {
		final JLabel labelProduct = D20LF.L.labelCommon(txt, align, ff);
		labelProduct.setForeground(LivePanel_Abstract.FG);
		return labelProduct;
	}
	protected final JLabel buildLabel(final String txt,final int ff) {
		return buildLabel(txt, SwingConstants.LEFT, ff);
	}
}
