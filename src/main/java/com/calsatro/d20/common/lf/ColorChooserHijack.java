/*
 * Opens a modal Swing color chooser with an opacity slider added, and reports the result through a
 * callback. The chooser edits the color with its alpha removed, while the slider starts from the
 * given color's alpha. The stock preview is wrapped in a panel that also holds the slider. Because
 * the dialog is modal, setVisible blocks until the dialog closes. After that, the callback gets
 * the color chosen at OK with the slider's alpha applied, or an empty Optional otherwise.
 */
package com.calsatro.d20.common.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.HorizontalLineArea;
import com.sengent.jadvanced.panel.ClearPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.Logger;

@SuppressWarnings("unused")
public class ColorChooserHijack {
	private static final Logger lg = LoggingManager.getLogger(ColorChooserHijack.class);

	private ColorChooserHijack() {
	}

	public static void perform(String name, Color color, Consumer<Optional<Color>> callback, JComponent anchor) {
		JColorChooser pane = new JColorChooser(D20LF.C.withoutAlpha(color));
		OpacityArea custom = new OpacityArea(color);

		// This local class captures pane and custom, and its fields are read once the dialog has
		// returned.
		class ColorTracker implements ActionListener {
			private Color _color = color;
			private boolean _committed = false;

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Alpha is applied only at OK time, so slider moves made before a cancel have no
				// effect.
				_color = custom.transformColor(pane.getColor());
				_committed = true;
			}
		}

		ColorTracker okListener = new ColorTracker();

		pane.setPreviewPanel(new CustomPreviewArea(pane.getPreviewPanel(), custom));

		String title = "Choose " + name + " Color";
		Window owner = SwingUtilities.windowForComponent(anchor);
		// With null as the cancel listener, both Cancel and closing the window leave _committed
		// false.
		JDialog dialog = JColorChooser.createDialog(owner, title, true, pane, okListener, null);
		dialog.setVisible(true);

		// This runs only after the modal dialog has closed.
		if (okListener._committed) {
			lg.debug("Color: " + okListener._color + " with Alpha: " + okListener._color.getAlpha());
			callback.accept(Optional.ofNullable(okListener._color));

		} else {
			callback.accept(Optional.empty());

		}
	}

	private static class CustomPreviewArea extends JComponent {
		private final JComponent _originalPreview;

		CustomPreviewArea(JComponent originalPreview, JComponent custom) {
			setLayout(new BorderLayout());

			_originalPreview = originalPreview;
			add(originalPreview, BorderLayout.WEST);

			if (null != custom) {
				add(custom, BorderLayout.EAST);
			}

			add(HorizontalLineArea.build(1), BorderLayout.SOUTH);
		}

		/**
		 * Color updates sent to this wrapper are passed on to the wrapped stock preview, which
		 * would otherwise not receive them.
		 */
		@Override
		public void setForeground(Color color) {
			_originalPreview.setForeground(color);
		}

	}

	private static class OpacityArea extends ClearPanel {
		private final JSlider _slider;
		private final JLabel _labelOpacity = LAF.Label.left("");

		OpacityArea(Color color) {
			_slider = D20LF.Spcl.slider();
			_slider.setMinimum(0);
			_slider.setMaximum(100);
			_slider.setMajorTickSpacing(25);
			_slider.setPaintTicks(true);

			// Alpha in the range 0 to 255 is scaled to 0 to 100 with truncation, so alpha 128
			// gives 0.50196 and the slider is set to 50.
			double r = color.getAlpha() / (double) 255;
			int alpha = (int) (r * (double) 100);
			_slider.setValue(alpha);
			updateLabel();

			_slider.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					updateLabel();
				}

			});

			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

			add(_labelOpacity);

			add(_slider);

			PanelFactory.fixWidth(this, 120);
		}

		Color transformColor(Color color) {
			// The reverse scaling also truncates: 50 gives 127.5, which becomes 127, so a round
			// trip can lose a step (128 goes in, 127 comes out).
			int alpha = (int) (((double) _slider.getValue() / (double) 100) * (double) 255);
			return D20LF.C.withAlpha(color, alpha);
		}

		private void updateLabel() {
			_labelOpacity.setText(_slider.getValue() + "% Opaque");
		}

	}

}
