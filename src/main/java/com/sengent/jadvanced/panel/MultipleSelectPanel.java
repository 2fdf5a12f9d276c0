/*
 * Each bin is a JList over its own DefaultListModel. The two MoveActions differ only in which list
 * and model pair they move from and to. Moving removes an item from one model and appends it to
 * the other.
 */
package com.sengent.jadvanced.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two bins side by side: the source items on the left and the selected items on the right. The
 * buttons between them move the highlighted items from one bin to the other.
 */
public class MultipleSelectPanel extends JPanel {
	private final DefaultListModel _modelSource = new DefaultListModel();
	private final DefaultListModel _modelSelected = new DefaultListModel();
	private final JList _listSource = new JList(_modelSource);
	private final JList _listSelected = new JList(_modelSelected);

	/**
	 * The raw List is read item by item; the caller's list is neither kept nor changed.
	 */
	public MultipleSelectPanel(List sourceItems) {
		for (Object item : sourceItems)
			_modelSource.addElement(item);

		// Two rows with a 4-pixel gap, one button in each.
		JPanel areaButtons = new JPanel(new GridLayout(2, 1, 0, 4));
		areaButtons.setOpaque(false);
		areaButtons.add(new JButton(new MoveAction(">", _listSource, _modelSource, _modelSelected)));
		areaButtons.add(new JButton(new MoveAction("<", _listSelected, _modelSelected, _modelSource)));

		JPanel areaCenter = new JPanel(new BorderLayout());
		areaCenter.setOpaque(false);
		// NORTH keeps the buttons at their preferred height at the top of the middle column
		// instead of stretching them.
		areaCenter.add(areaButtons, BorderLayout.NORTH);

		// GridLayout gives the source bin, the button column and the selected bin equal widths.
		setLayout(new GridLayout(1, 3, 4, 0));
		add(buildBinScrollPane(_listSource));
		add(areaCenter);
		add(buildBinScrollPane(_listSelected));
	}

	/**
	 * Called from the constructor, before a subclass's own fields are initialized, so an override
	 * must not rely on them.
	 */
	protected JScrollPane buildBinScrollPane(Component view) {
		return new JScrollPane(view);
	}

	/**
	 * The bins take the panel's font.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// setFont can run from JPanel's constructor before this class's field initializers, while
		// both lists are still null.
		if (_listSource != null) {
			_listSource.setFont(font);
			_listSelected.setFont(font);
		}
	}

	private static class MoveAction extends AbstractAction {
		private final JList _from;
		private final DefaultListModel _modelFrom, _modelTo;

		private MoveAction(String name, JList from, DefaultListModel modelFrom, DefaultListModel modelTo) {
			super(name);
			_from = from;
			_modelFrom = modelFrom;
			_modelTo = modelTo;
		}

		public void actionPerformed(ActionEvent ae) {
			// The selection is read once before any removal. removeElement drops the first equal
			// item, and moved items are appended to the other bin in list order.
			for (Object item : _from.getSelectedValuesList()) {
				_modelFrom.removeElement(item);
				_modelTo.addElement(item);
			}
		}
	}
}
