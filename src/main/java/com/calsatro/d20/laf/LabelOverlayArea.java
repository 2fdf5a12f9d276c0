/*
 * Stacks the content on the default layer and the label on the palette layer above it, and places
 * both by hand in doLayout. It reports the content's sizes as its own, so the wrapper lays out
 * like the bare component. EmptyTextMonitor uses this to show a hint. build registers the monitor
 * on the field's document, sets the hint's first visibility and wraps the field. After that, every
 * document change refreshes the hint and then runs the callback.
 */
package com.calsatro.d20.laf;

import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Lays a label over a component, inset by the component's own insets. The label lets mouse
 * clicks through to the component, which it never hides.
 */
public class LabelOverlayArea extends JLayeredPane {
	private final JComponent _content;
	private final JLabel _label;

	public LabelOverlayArea( JComponent content, JLabel label ){
		_content = content;
		_label = label;
		add( content, JLayeredPane.DEFAULT_LAYER );
		add( label, JLayeredPane.PALETTE_LAYER );
	}

	public JLabel accessLabel() {
		return _label;
	}

	@Override
	public void doLayout() {
		Dimension size = getSize();
		_content.setBounds( 0, 0, size.width, size.height );
		Insets insets = _content.getInsets();
		// The label starts 2 pixels inside the left inset and is 4 pixels narrower than the inner
		// width, leaving 2 pixels each side. For example, width 200 with left and right insets of
		// 3 gives x 5 and width 190.
		_label.setBounds( insets.left + 2, insets.top, size.width - insets.left - insets.right - 4, size.height - insets.top - insets.bottom );
	}

	@Override
	public Dimension getPreferredSize() {
		return _content.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return _content.getMinimumSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return _content.getMaximumSize();
	}

	/**
	 * Shows a grey hint over a text field while it is empty, and runs a callback on every edit.
	 */
	public static class EmptyTextMonitor implements DocumentListener {
		private final JTextComponent _text;
		private final JLabel _hint;
		private final Runnable _callback;

		private EmptyTextMonitor( JTextComponent text, JLabel hint, Runnable callback ){
			_text = text;
			_hint = hint;
			_callback = callback;
		}

		/**
		 * The field with the hint over it. The callback may be null.
		 */
		public static LabelOverlayArea build( JTextComponent text, String hint, Runnable callback ){
			JLabel label = D20LF.F.goItalic( D20LF.L.labelCommon( hint, SwingConstants.LEFT, D20LF.T.DEFAULT_FONT_SIZE ) );
			label.setForeground( Color.GRAY );
			EmptyTextMonitor monitor = new EmptyTextMonitor( text, label, callback );
			text.getDocument().addDocumentListener( monitor );
			// The document listener fires only on later edits, so the hint's visibility is set
			// here for text already in the field.
			monitor.refresh();
			return new LabelOverlayArea( text, label );
		}

		private void refresh() {
			// The hint shows only while the field holds no characters; a field of spaces counts as
			// having text.
			_hint.setVisible( _text.getText().isEmpty() );
		}

		private void changed() {
			// The hint is updated before the callback runs, so the callback sees it current.
			refresh();
			if( null != _callback )
				_callback.run();
		}

		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		public void changedUpdate(DocumentEvent e) {
			changed();
		}
	}
}
