/*
 * Base for merge views that list their data as rows: buildContent creates the row box, and each
 * updateContent call asks the subclass to split the data into items and turn each item into a
 * component. Subclasses may add content above the rows through buildPreRowContent, which is asked
 * for only when a target creature is bound. buildContent must run before updateContent or
 * isRevelant, since both use the box it creates.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.sengent.jadvanced.panel.PanelFactory;
import com.sengent.jadvanced.window.WinUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows data as a vertical list of rows; the rows are rebuilt in place on each
 * update while the surrounding content is kept.
 */
abstract class MergeableBox<D, T> extends MergeableData<D> {

	private JComponent _area;

	@Override
	final JComponent buildContent() {
		// Each build replaces the box, so later updates and relevance checks use the newest one.
		_area = Box.createVerticalBox();
		JComponent content = new LAF.Area.Tinted(LAF.Area.Hugging.top(_area), TINT, 16);
		if (hasTarget()) {
			JComponent area = LAF.Area.clear();
			JComponent preRowContent = buildPreRowContent();
			if (null != preRowContent) {
				area.add(preRowContent, BorderLayout.NORTH);
			}
			area.add(content, BorderLayout.SOUTH);
			content = area;
		}
		return content;
	}

	abstract protected List<T> buildRows(D data);

	abstract protected JComponent buildRow(T rowData);

	protected String formatValueTooltip(T rowData) {
		return rowData.toString();
	}

	static JLabel buildLeftLabel(String txt) {
		JLabel label = LAF.Label.left(txt);
		PanelFactory.fixWidth(label, 10);
		return label;
	}

	protected JLabel buildValueRow(String value, T rowData) {
		JLabel labelValue = buildLeftLabel(value);
		labelValue.setToolTipText(formatValueTooltip(rowData));
		return labelValue;
	}

	protected JComponent buildLabeledValueRow(String label, String value, T rowData) {
		JComponent area = LAF.Area.clear();

		JLabel left = LAF.Label.left(label);
		area.add(left, BorderLayout.CENTER);
		JLabel labelValue = LAF.Label.right(value);
		labelValue.setToolTipText(formatValueTooltip(rowData));
		area.add(labelValue, BorderLayout.EAST);

		return area;
	}

	@Override
	public final boolean isRevelant() {
		// An empty list, or rows that all come back null, hides the section.
		return _area.getComponentCount() > 0;
	}

	@Override
	final void updateContent(D data) {
		// Old rows are removed first, so repeated updates never stack rows.
		_area.removeAll();
		for (T rowData : buildRows(data)) {
			JComponent row = buildRow(rowData);
			if (null != row)
				_area.add(row);
		}
		Container parent = _area.getParent();
		// Revalidation and repaint happen only once the box has a parent to lay it out.
		if (null != parent) {
			WinUtil.forceValidate(_area);
			_area.repaint();
		}
	}

	protected JComponent buildPreRowContent() {
		return null;
	}

}
