/*
 * Lays out a vertical stack of rows, each pairing a west component, typically a label, with a
 * center component. Every non-null west is fixed to the widest west's preferred width so the
 * centers line up in one column, and a null or Box.Filler west makes that row just its center.
 * Each row's outer component is kept so rows can later be shown, hidden or enabled by index. The
 * four-argument constructor can also wrap each JTextField center with a copy-to-clipboard button.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class LabeledPanel
	extends JComponent
	{
		/**
		 * One entry per row, indexed like the constructor arrays: the row panel when there is a
		 * west, otherwise the center itself.
		 */
		private final JComponent[] _rows;

		/**
		 * wests and centers are paired by index; hGap is both the west's right padding and the row
		 * layout's gap, so west and center sit twice hGap apart.
		 */
		public LabeledPanel(final JComponent[] wests, final JComponent[] centers, final int hGap)
			{
				_rows = new JComponent[centers.length];

				int preferredWidth = 0;
				// Example: west widths 40, 65 and null give preferredWidth 65, and both non-null
				// wests are then fixed at 65 pixels.
				for (int i = 0; i < wests.length; i++)
					if (wests[i] != null)
						{
							final int prefWidth = wests[i].getPreferredSize().width;
							if (prefWidth > preferredWidth)
								preferredWidth = prefWidth;
						}

				for (int i = 0; i < wests.length; i++)
					if (wests[i] != null)
						PanelFactory.fixWidth(wests[i], preferredWidth);

				final JComponent area = Box.createVerticalBox();
				for (int i = 0; i < wests.length; i++)
					{
						// A 2 pixel strut separates rows; none goes above the first.
						if (i != 0)
							area.add(Box.createVerticalStrut(2));

						if (wests[i] != null && !(wests[i] instanceof Box.Filler))
							{
								final JComponent areaWest = PanelFactory.newClearPanel();
								areaWest.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, hGap));
								if (wests[i] != null)
									areaWest.add(wests[i], BorderLayout.CENTER);
								else
									PanelFactory.fixWidth(areaWest, preferredWidth);

								final JComponent areaRow = PanelFactory.newClearPanel(new BorderLayout(hGap, 0));
								areaRow.add(areaWest, BorderLayout.WEST);
								areaRow.add(centers[i], BorderLayout.CENTER);
								area.add(areaRow);

								_rows[i] = areaRow;
							}
						else
							{
								area.add(centers[i]);
								_rows[i] = centers[i];
							}
					}

				this.setLayout(new BorderLayout());
				this.add(area, BorderLayout.CENTER);
			}

		public LabeledPanel(final JComponent[] wests, JComponent[] centers, final int hGap, final boolean clipboard)
			{
				_rows = new JComponent[centers.length];

				int preferredWidth = 0;
				for (int i = 0; i < wests.length; i++)
					if (wests[i] != null)
						{
							final int prefWidth = wests[i].getPreferredSize().width;
							if (prefWidth > preferredWidth)
								preferredWidth = prefWidth;
						}

				for (int i = 0; i < wests.length; i++)
					if (wests[i] != null)
						PanelFactory.fixWidth(wests[i], preferredWidth);

				// text fields get a copy-to-clipboard button; other components are kept as they are
				JComponent[] newCenters = java.util.Arrays.copyOf(centers, centers.length, JComponent[].class);
				// The copy leaves the caller's centers array unchanged; with clipboard false it is
				// used as is.
				if (clipboard)
					{
						for (int i = 0; i < centers.length; i++)
							if (centers[i] instanceof JTextField)
								{
									JComponent box = Box.createHorizontalBox();
									final JTextField text = (JTextField) centers[i];
									JButton c2c = D20LF.Bttn.common(LAF.Icons.EDIT_ICON, new ActionListener()
									{
										@Override
										public void actionPerformed(ActionEvent e)
											{
												// The text is read when the button is clicked, so
												// the field's current contents are what gets copied.
												StringSelection selection = new StringSelection(text.getText());
												Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
												clip.setContents(selection, null);
											}
									});
									c2c.setPressedIcon(LAF.Icons.EDIT_ICON_PRESSED);
									c2c.setToolTipText("Copy to clipboard");
									// The original field moves into the box, and the box takes its
									// place as the row's center.
									box.add(text);
									box.add(Box.createHorizontalStrut(4));
									box.add(c2c);

									newCenters[i] = box;
								}
					}
				centers = newCenters;

				final JComponent area = Box.createVerticalBox();
				for (int i = 0; i < wests.length; i++)
					{
						if (i != 0)
							area.add(Box.createVerticalStrut(2));

						if (wests[i] != null && !(wests[i] instanceof Box.Filler))
							{
								final JComponent areaWest = PanelFactory.newClearPanel();
								areaWest.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, hGap));
								if (wests[i] != null)
									areaWest.add(wests[i], BorderLayout.CENTER);
								else
									PanelFactory.fixWidth(areaWest, preferredWidth);

								final JComponent areaRow = PanelFactory.newClearPanel(new BorderLayout(hGap, 0));
								areaRow.add(areaWest, BorderLayout.WEST);
								areaRow.add(centers[i], BorderLayout.CENTER);
								area.add(areaRow);

								_rows[i] = areaRow;
							}
						else
							{
								area.add(centers[i]);
								_rows[i] = centers[i];
							}
					}

				this.setLayout(new BorderLayout());
				this.add(area, BorderLayout.CENTER);
			}

		public JComponent[] getRows()
			{
				return _rows;
			}

		public void setVisible(final boolean visible, final int... indexes)
			{
				for (final int i : indexes)
					_rows[i].setVisible(visible);
			}

		/**
		 * to is inclusive, and -1 or any value past the end means the last row; with five rows,
		 * setVisible(false, 2, -1) hides rows 2, 3 and 4.
		 */
		public void setVisible(final boolean visible, int from, int to)
			{
				if (to == -1 || to >= _rows.length)
					to = _rows.length - 1;

				for (int i = from; i <= to; i++)
					_rows[i].setVisible(visible);
			}

		/**
		 * Uses the same inclusive range and clamping as the ranged setVisible.
		 */
		public void setEnabled(final boolean enabled, int from, int to)
			{
				if (to == -1 || to >= _rows.length)
					to = _rows.length - 1;

				for (int i = from; i <= to; i++)
					_rows[i].setEnabled(enabled);
			}

		/**
		 * Box.createVerticalStrut returns a Box.Filler, which is a JComponent, so the cast holds;
		 * given as a west entry it makes that row show its center alone.
		 */
		public static JComponent strut(final int height)
			{
				return (JComponent) Box.createVerticalStrut(height);
			}

	}
