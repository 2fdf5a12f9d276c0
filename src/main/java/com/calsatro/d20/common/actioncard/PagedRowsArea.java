/*
 * Shows a fixed number of rows of components in a single-column grid, one page at a time.
 * assignRows stores the rows and shows page zero, and assignPage rebuilds the children for a given
 * page. When there are more rows than fit, the last grid row becomes a shared page bar. Its back
 * and next buttons, and the mouse wheel that clicks them, change the shared _page and call
 * assignPage again.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public final class PagedRowsArea extends JComponent
{
	private final CardRow_PageCommands _rowPageCommands;
	/**
	 * Grid rows per page, counting the page bar when it is shown.
	 */
	private final int _rowsPerPage;
	private JComponent[] _rows;
	private int _page;

	public PagedRowsArea(int rowsPerPage)
	{
		_rowPageCommands = new CardRow_PageCommands();

		_rowsPerPage = rowsPerPage;
		_page = 0;
		_rows = new JComponent[0];

		setLayout(new GridLayout(0, 1, 0, 0));
		this.addMouseWheelListener(new MouseWheeler());
	}

	private class MouseWheeler implements MouseWheelListener
	{

		@Override
		public void mouseWheelMoved(MouseWheelEvent mwe)
		{
			// With only one page the wheel does nothing. Negative rotation pages back and positive
			// rotation pages forward; zero is ignored, and a hidden button gives a beep.
			if (PagedRowsArea.this.lastPage() < 1)
				return;
			else {
				int delta = mwe.getWheelRotation();
				if (delta<0)
					if (_rowPageCommands._buttonPageBack.isVisible())
						_rowPageCommands._buttonPageBack.doClick();
					else D20Sound.beep();
				else
					if (delta>0)
						if (_rowPageCommands._buttonPageNext.isVisible())
							_rowPageCommands._buttonPageNext.doClick();
						else D20Sound.beep();
			}
		}
	}

	/**
	 * Returns the zero-based index of the last page. With a page bar, each page holds _rowsPerPage
	 * - 1 rows: for 5 per page and 9 rows that is 4, so 9 / 4 = 2 and the pages are 0 to 2. With 8
	 * rows the even split lowers it to 1.
	 */
	private int lastPage()
	{
		if (_rows.length <= _rowsPerPage)
		{
			return 0;
			
		} else {
		
			int actualRowsPerPage = _rowsPerPage - 1;
		
			int lastPage = _rows.length / actualRowsPerPage;
			if (_rows.length % actualRowsPerPage == 0)
				lastPage--;
		
			return lastPage;
		}
	}

	public void assignRows(List<JComponent> rows)
	{
		assignRows(rows.toArray( new JComponent[rows.size()] ) );
	}

	public void assignRows(JComponent[] rows)
	{
		_rows = rows;
		_page = 0;
		assignPage(_page);
	}

	public void assignPage(int page)
	{
		_page = page;

		{
			// Detaches every child, including the page bar, so the bar can be added back last.
			removeAll();
		}

		int actualRowsPerPage = _rowsPerPage;
		boolean pageControlRequired = _rows.length > _rowsPerPage;
		if (pageControlRequired)
			actualRowsPerPage--;

		int startIndex = actualRowsPerPage * page;
		for (int i = 0; i < actualRowsPerPage; i++)
		{
			int atIndex = startIndex + i;
			// Pads past the end with clear panels so a short last page keeps the same row heights.
			add( atIndex < _rows.length ? _rows[atIndex] : PanelFactory.newClearPanel() );
		}

		if (pageControlRequired)
		{
			add(_rowPageCommands);
			_rowPageCommands.updatePage();
		}

		validate();
		repaint();
	}

	private class CardRow_PageCommands extends JComponent
	{
		private final JLabel _labelPage = D20LF.L.labelCommon("");
		private final JButton _buttonPageBack = LAF.Button.miniL( new TurnPageAction(-1) );
		private final JButton _buttonPageNext = LAF.Button.miniR( new TurnPageAction(+1) );

		private CardRow_PageCommands()
		{
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			add(PanelFactory.newFloatingPanelV(_buttonPageBack), BorderLayout.WEST);
			add(_labelPage, BorderLayout.CENTER);
			add(PanelFactory.newFloatingPanelV(_buttonPageNext), BorderLayout.EAST);
		}

		private void updatePage()
		{
			int currentPage = _page + 1;
			int lastPage = lastPage() + 1;
			
			_labelPage.setText("Page " + currentPage + " of " + lastPage);
			// The label shows one-based numbers; back is disabled on the first page and next on
			// the last.
			_buttonPageBack.setEnabled(currentPage != 1);
			_buttonPageNext.setEnabled(currentPage != lastPage);
		}

		private class TurnPageAction extends AbstractAction
		{
			private final int _delta;

			private TurnPageAction(int delta)
			{
				_delta = delta;
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				_page = _page + _delta;
				assignPage(_page);
			}
		}
	}
}
