/*
 * Dialog body for editing a product description as Markdown, with a second tab that renders it
 * through ProductPublisherWRP.markdownToHTML into an embedded JavaFX WebView. The Swing text area
 * holds the text. Switching to the preview tab reads it on the Swing side and hands the string to
 * the JavaFX thread for conversion and display. A document listener sets a dirty flag that the
 * cancel handler uses to ask before discarding edits. A layered pane floats a button that opens a
 * non-modal Markdown cheat sheet over the tabs.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EditProductDescriptionWRP extends D20OKCancelReadyPanel {
	private static final Font F = new Font("monospaced", Font.PLAIN, 12);

	private final JTextArea _textDesc = LAF.Text.area();
	private WebView _webView;
	private boolean _dirty;

	EditProductDescriptionWRP(String description) {
		_textDesc.setFont(F);
		_textDesc.setText(description);
		_dirty = false;
		// The listener is attached after setText, so loading the initial description does not mark
		// the dialog dirty.
		_textDesc.getDocument().addDocumentListener(new ContentChangedAdapter() {
			protected void recognizeChange() {
				_dirty = true;
			}
		});

		JFXPanel jfx = new JFXPanel();
		// JavaFX nodes such as WebView must be created on the JavaFX thread, so scene setup is
		// handed to JFXThread. setImplicitExit(false) keeps the JavaFX runtime alive after its
		// last window closes, and setDefault installs a process-wide cookie handler.
		JFXThread.runSafe(new Runnable() {
			@Override
			public void run() {
				Platform.setImplicitExit(false);
				CookieHandler.setDefault(new CookieManager());
				_webView = new WebView();
				_webView.setContextMenuEnabled(false);
				jfx.setScene(new Scene(_webView));
			}
		});

		final JTabbedPane tabs = D20LF.Spcl.tabs();
		tabs.addTab("Edit Markdown", LAF.Area.sPane(_textDesc));
		tabs.addTab("Preview HTML", jfx);
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				// Index 1 is the "Preview HTML" tab. The text is read here, before switching
				// threads, because the text area is a Swing component.
				if (tabs.getSelectedIndex() == 1) {
					final String markdown = peekDescription();
					JFXThread.runSafe(new Runnable() {
						@Override
						public void run() {
							String html;
							try {
								html = ProductPublisherWRP.markdownToHTML(markdown);
							} catch (UserVisibleException uve) {	//NOSONAR
								D20LF.Dlg.showError(EditProductDescriptionWRP.this, uve);
								html = "";
							}
							_webView.getEngine().loadContent(html);
						}
					});
				}
			}
		});

		setLayout(new BorderLayout());
		setBorder(D20LF.Brdr.padded(2));
		add(new Floater(tabs), BorderLayout.CENTER);

		setPreferredSize(new Dimension(750, 600));
		setResizable(true);
		setInitialFocusComponent(_textDesc);
	}

	private class Floater extends JLayeredPane {
		private final JComponent _content;
		private final JButton _buttonHelp;

		Floater(JComponent content) {
			_content = content;
			add(content, JLayeredPane.DEFAULT_LAYER);

			_buttonHelp = LAF.Button.commonSmall(new AbstractAction("Markdown Help") {
				@Override
				public void actionPerformed(ActionEvent e) {
					new MarkdownHelpWRP().showDialog(EditProductDescriptionWRP.this);
				}
			});
			add(_buttonHelp, JLayeredPane.PALETTE_LAYER);
		}

		@Override
		public void doLayout() {
			Dimension size = getSize();
			_content.setBounds(0, 0, size.width, size.height);

			Dimension helpSize = _buttonHelp.getPreferredSize();
			_buttonHelp.setBounds(size.width - helpSize.width, 0, helpSize.width, helpSize.height);
		}
	}

	private class MarkdownHelpWRP extends D20OKReadyPanel {
		MarkdownHelpWRP() {
			StringBuilder msg = new StringBuilder();
			msg.append("Heading\n=======");
			msg.append("\n\nSub-heading\n-----------");
			msg.append("\n\n### Another deeper heading");
			msg.append("\n\nParagraphs are separated\nby a blank line.");
			msg.append("\n\nText attributes *italic*, **bold**, `monospace`.");
			msg.append("\n\nA [link](http://example.com).\n<<<   No space between ] and (  >>>");
			msg.append("\n\nUnordered list:\n\n  * apples\n  * oranges\n  * pears");
			msg.append("\n\nNumbered list:\n\n  1. apples\n  2. oranges\n  3. pears");

			JTextArea html = LAF.Text.area();
			html.setText(msg.toString());
			html.setFont(F);
			html.setName("PopupDialogText");

			setLayout(new BorderLayout());
			add(html, BorderLayout.CENTER);

			setPreferredSize(new Dimension(400, 500));
			setModal(false);
		}

		@Override
		public String getTitle() {
			return "Markdown Help";
		}
	}

	String peekDescription() {
		return _textDesc.getText().trim();
	}

	@Override
	public String getTitle() {
		return "Edit Product Description";
	}

	@Override
	protected void recognizePressedCancel() throws Exception {
		// If the user declines the confirmation, haltCancelRecognition is called. With no edits,
		// the cancel goes ahead without asking.
		if (_dirty) {
			String msg = "The Description has unsaved changes that will be discarded if you cancel. Are you sure you want to cancel?";
			if (!D20LF.Dlg.showConfirmation(this, msg))
				haltCancelRecognition();
		}
	}
}
