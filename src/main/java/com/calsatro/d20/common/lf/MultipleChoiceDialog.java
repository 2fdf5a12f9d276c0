/*
 * Shows a modal list of radio buttons, one per Choice, and reports which one the user confirmed.
 * The constructor builds the radios into this panel, preselects the first and wires a left
 * double-click on any radio to OK. buildEnhancedWindowContent wraps the panel with the OK and
 * Cancel buttons. choose is the usual entry point: it shows the dialog at an anchor and either
 * returns the selected Choice or throws UserCancelledException.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MultipleChoiceDialog
	extends MGOKCancelReadyPanel
	{
		private final String _title;
		private final Choice[] _choices;
		/**
		 * Parallel to _choices: _radios[i] is the button for _choices[i], which is how peekChoice
		 * maps a selection back.
		 */
		private final JRadioButton[] _radios;

		public static class Choice
			{
				private final String _text;
				private final String _tooltip;

				public Choice(final String text)
					{
						this(text, null);
					}

				public Choice(final String text, final String tooltip)
					{
						super();
						_text = text;
						_tooltip = tooltip;
					}

			}

		public MultipleChoiceDialog(final Choice[] choices, final String title)
			{
				super();

				_choices = choices;
				_title = title;
				_radios = new JRadioButton[choices.length];

				final ButtonGroup group = new ButtonGroup();
				this.setBorder(D20LF.Brdr.padded(4));
				// Zero rows with one column lets the grid grow by one row per radio.
				this.setLayout(new GridLayout(0, 1, 4, 0));
				for (int i = 0; i < choices.length; i++)
					{
						final Choice choice = choices[i];
						final JRadioButton radio = LAF.Radio.dialog(choice._text);
						radio.setFont(D20LF.F.common(16f));
						if (null != choice._tooltip)
							radio.setToolTipText(choice._tooltip);
						group.add(radio);
						// Preselecting the first radio means pressing OK without touching the
						// radios yields the first choice.
						if (i == 0)
							radio.setSelected(true);

						_radios[i] = radio;
						this.add(radio);
						radio.addMouseListener(new MouseAdapter()
						{
							@Override
							public void mouseReleased(final MouseEvent me)
								{
									// Only a left-button double click acts, pressing OK as if it
									// had been clicked.
									if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2)
										doClick_OK();
								}
						});
					}

				this.setHovering(true);
				this.setModal(true);
			}

		@Override
		protected Component buildEnhancedWindowContent()
			{
				final JPanel areaContent = LAF.Area.clear();
				areaContent.setBorder(this.getBorderContent());
				areaContent.add(this, BorderLayout.CENTER);

				final JPanel area = new JPanel(new BorderLayout(0, 4));
				area.setBorder(this.getBorderWindow());
				area.add(areaContent, BorderLayout.CENTER);
				area.add(this.buildContentOKCancel(), BorderLayout.SOUTH);
				area.setName("PopupDialog");
				return area;
			}

		public static Choice choose(final JComponent anchor, final Choice[] choices)
			throws UserCancelledException
			{
				final MultipleChoiceDialog dlg = new MultipleChoiceDialog(choices, "Choose");
				dlg.showDialog(anchor);
				if (dlg.isCancelled())
					throw new UserCancelledException("User didn't click OK");

				return dlg.peekChoice();
			}

		public Choice peekChoice()
			{
				// Asking after a cancel is an error rather than a way to get the preselected
				// radio.
				if (this.isCancelled())
					throw new UnsupportedOperationException("Choice not valid if canceled");

				// Scans from the last radio down; the ButtonGroup allows one selection, so the
				// scan order does not change the result.
				int i = _choices.length;
				while (i-- > 0)
					if (_radios[i].isSelected())
						return _choices[i];

				throw new IllegalStateException("Nothing was selected");
			}

		@Override
		public String getTitle()
			{
				return _title;
			}
	}
