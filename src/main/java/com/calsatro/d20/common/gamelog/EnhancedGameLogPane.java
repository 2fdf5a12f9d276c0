/*
 * Shows the game log in a read-only styled text pane inside a scroll pane, as one tab of a log
 * frame. It observes the log: update appends a single new entry, and any other notice re-renders
 * everything. processEntry filters entries by the tab's subscription model and lets each token
 * render itself into the document, while getEntryRenderingToken exposes the entry being rendered.
 * Two named styles, standard and boxed text, are built from the pane's font and rebuilt whenever
 * it changes. A popup menu toggles channels, clears the view, opens new tabs and saves the log.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.options.dice.CoreDiceResultsPane.GameLogTextPane;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.sengent.jadvanced.event.MousePopupAdapter;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.ScrollPaneConstants;

/**
 * Renders the entries of the game log whose channel its subscription model takes into a styled
 * text pane, and keeps the view on the newest text unless the user has dragged the scrollbar.
 */
public class EnhancedGameLogPane extends JComponent implements Observer, RESImageUpdateListener {
	public static final String STANDARD_STYLE = "standard";
	public static final String BOXEDTEXT_STYLE = "boxedtext";

	private final AbstractApp<?> _app;
	private final EnhancedGameLogGump _gump;
	private final EnhancedGameLogSubscriptionModel _model;
	private final GameLog _log;
	private final ImageProvider _imgProvider;

	private final GameLogTextPane _textPane;
	private final StyledDocument _styledDoc;
	private final JScrollPane _scrollPane;
	/**
	 * One reusable target for scrollRectToVisible, given new bounds on each call.
	 */
	private final Rectangle _textPaneScrollArea = new Rectangle();

	/**
	 * The entry whose tokens are being rendered, for tokens that ask for it.
	 */
	private GameLogEntry _renderingEntry = null;

	public EnhancedGameLogPane(AbstractApp<?> app, EnhancedGameLogGump gump, EnhancedGameLogSubscriptionModel model) {
		_app = app;
		_gump = gump;
		_model = model;
		_log = app.accessGameLog();
		_imgProvider = app.accessImageProvider();

		_textPane = new GameLogTextPane();
		_textPane.addMouseListener(new Popup());
		_textPane.setOpaque(false);
		_textPane.setEditable(false);
		_styledDoc = _textPane.getStyledDocument();
		// The styles take the pane's font, so they are made once the pane exists and before any
		// text is added.
		updateStandardStyles();

		_scrollPane = LAF.Area.sPane(_textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The text pane receives the scrollbar's adjustment events; userTakenControl, checked in
		// update, is read from it.
		_scrollPane.getVerticalScrollBar().addAdjustmentListener(_textPane);
		_scrollPane.getViewport().setOpaque(true);
		// A transparent text pane over an opaque black viewport gives the log a black background.
		_scrollPane.getViewport().setBackground(Color.BLACK);

		setLayout(new BorderLayout());
	}

	public EnhancedGameLogSubscriptionModel accessModel() {
		return _model;
	}

	/**
	 * Entries of channels this pane does not take are skipped; an entry with no channel always
	 * shows. A token that fails is logged and the rest of the entry still renders.
	 */
	protected void processEntry(GameLogEntry entry) {
		if (entry == null)
			return;
		if (entry.getType() != null && !_model.isSubscribedTo(entry.getType()))
			return;

		// This is set for the whole entry and cleared afterwards, so getEntryRenderingToken
		// returns it only while tokens render.
		_renderingEntry = entry;
		// An entry with an outline starts on a new tab-indented line and gets an extra line break
		// after its tokens.
		if (entry.getOutline() != null)
			addText("\n\t");

		for (GameLogEntryToken token : entry.getTokens()) {
			try {
				token.render(this);
			} catch (Exception e) {
				LoggingManager.warn(EnhancedGameLogPane.class, "Failed to render token: " + token, e);
			}
		}
		if (entry.getOutline() != null)
			addText("\n");
		// Every rendered entry ends with a line break, so the next one starts on its own line.
		addText("\n");
		_renderingEntry = null;
	}

	private void addText(String text) {
		try {
			// Text is always appended at the current end of the document in the standard style.
			_styledDoc.insertString(_styledDoc.getLength(), text, _styledDoc.getStyle(STANDARD_STYLE));
		} catch (BadLocationException ble) {
			LoggingManager.warn(EnhancedGameLogPane.class, "Couldn't add [" + text + "] to JTextPane.");
		}
	}

	/**
	 * A new entry is appended; any other change (restore, clear) renders the whole log again.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof GameLogEntry) {
			processEntry((GameLogEntry) arg);
			// The pane scrolls only when the user hasn't taken the scrollbar. Swing clamps the
			// requested value to maximum minus visible amount, which leaves the view at the
			// bottom.
			if (!_textPane.userTakenControl()) {
				JScrollBar scrollBar = _scrollPane.getVerticalScrollBar();
				scrollBar.setValue(scrollBar.getMaximum() - scrollBar.getHeight());
			}
		} else {
			refreshLog();
		}
	}

	/**
	 * Clears the pane and renders every entry of the log again, then pulls the view to the end.
	 */
	public void refreshLog() {
		_textPane.setText("");
		// Two passes: clearStyles runs on every token of every entry before any entry is rendered
		// again.
		for (GameLogEntry entry : _log.accessEntries())
			for (GameLogEntryToken token : entry.getTokens())
				token.clearStyles(this);

		for (GameLogEntry entry : _log.accessEntries())
			processEntry(entry);

		// The caret moves to the end only when there is text.
		if (_styledDoc.getLength() > 0)
			_textPane.setCaretPosition(_styledDoc.getLength());
		// Scrolling goes back to automatic, so later appends follow the newest text again.
		_textPane.userRelinguishesControl();
		JScrollBar sb = _scrollPane.getVerticalScrollBar();
		sb.setValue(sb.getMaximum() - sb.getHeight());
		_textPane.repaint();
	}

	/**
	 * Empties this pane only; the game log keeps its entries and a refresh shows them again.
	 */
	public void clearLog() {
		_textPane.setText("");
		// After clearing, scrolling also goes back to automatic.
		_textPane.userRelinguishesControl();
	}

	private void updateStandardStyles() {
		// Both styles inherit Swing's default style and take the pane's current font family and
		// size. addStyle under an existing name replaces that style, which is how refreshFont
		// updates them.
		Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		String family = _textPane.getFont().getFamily();
		int size = _textPane.getFont().getSize();

		Style standard = _styledDoc.addStyle(STANDARD_STYLE, defaultStyle);
		StyleConstants.setFontFamily(standard, family);
		StyleConstants.setFontSize(standard, size);
		StyleConstants.setForeground(standard, GameLogColors.STANDARD.getColor());

		Style boxedText = _styledDoc.addStyle(BOXEDTEXT_STYLE, defaultStyle);
		StyleConstants.setBold(boxedText, true);
		StyleConstants.setFontFamily(boxedText, family);
		StyleConstants.setFontSize(boxedText, size);
		// Boxed text differs from the standard style only in being bold and white.
		StyleConstants.setForeground(boxedText, Color.WHITE);
	}

	/**
	 * Takes up the chat font again, as after a change of the preferences.
	 */
	public void refreshFont() {
		_textPane.setFont(D20LF.F.chat());
		// The styles are rebuilt before re-rendering so the new text takes the new font.
		updateStandardStyles();
		refreshLog();
	}

	/**
	 * Follows the newest text only when the view already sits at the bottom.
	 */
	public void pushScrollerToButton() {
		JScrollBar sb = _scrollPane.getVerticalScrollBar();
		// At the bottom, value plus visible amount equals the maximum; for example, maximum 1000,
		// visible 200 and value 800.
		int sum = sb.getValue() + sb.getVisibleAmount();
		if (sb.getMaximum() == sum) {
			// A one-pixel rectangle past the text pane's height makes scrollRectToVisible scroll
			// to the very end.
			_textPaneScrollArea.setBounds(0, _textPane.getHeight() + sb.getValue(), 1, 1);
			_textPane.scrollRectToVisible(_textPaneScrollArea);
		}
	}

	public ImageProvider getImageProvider() {
		return _imgProvider;
	}

	public final ImageProvider accessImageProvider() {
		return _imgProvider;
	}

	public StyledDocument getDocument() {
		return _styledDoc;
	}

	public JTextPane getTextPane() {
		return _textPane;
	}

	public JScrollPane getScroller() {
		return _scrollPane;
	}

	public GameLogEntry getEntryRenderingToken() {
		return _renderingEntry;
	}

	@Override
	public void recognizeUpdatedImage() {
		// An image that arrives later shows only after the log renders again.
		refreshLog();
	}

	/**
	 * Opens another tab in this log's frame, taking every channel, for the user to narrow down.
	 */
	public Action getNewTabAction() {
		return new NewTabAction();
	}

	private class NewTabAction extends AbstractAction {
		private NewTabAction() {
			putValue(SHORT_DESCRIPTION, "Open another game log tab");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			String name;
			try {
				name = D20LF.Dlg.showPromptForText(_gump.accessFrame(), "Name of the new tab:", "Log", 16);
			} catch (UserCancelledException uce) {
				return;
			}
			// Cancelling the prompt or entering only blanks opens no tab; otherwise the trimmed
			// name is used.
			if (name.trim().isEmpty())
				return;
			// The new tab shares this tab's participant panel and joins the same frame.
			EnhancedGameLogGump gump = new EnhancedGameLogGump(_app, new EnhancedGameLogSubscriptionModel(name.trim()), _gump.accessParticipatePanel());
			_gump.accessFrame().addGroupedGump(gump);
		}
	}

	private class Popup extends MousePopupAdapter {
		@Override
		protected JPopupMenu buildPopupMenu() {
			return buildPopup(_gump);
		}
	}

	/**
	 * One check item per channel of the given log tab, then clearing and saving.
	 */
	JPopupMenu buildPopup(final EnhancedGameLogGump gump) {
		// The menu is built anew for each popup, so every check mark reflects the model as it is
		// at that moment.
		final EnhancedGameLogSubscriptionModel model = gump.accessModel();
		final JPopupMenu popup = D20LF.Mn.popup();

		for (final String channel : GameLogEntry.Type.CHANNELS) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(channel, model.isSubscribedTo(channel));
			item.setToolTipText(GameLogEntry.Type.getDescription(channel));
			// Toggling a channel re-renders the given tab, because its filter now changes which
			// earlier entries show.
			item.addActionListener(ae -> {
				if (model.isSubscribedTo(channel))
					model.removeChannel(channel);
				else
					model.addChannel(channel);
				gump.accessGameLogPane().refreshLog();
			});
			popup.add(item);
		}
		popup.addSeparator();
		popup.add(D20LF.Mn.menuItem(new AbstractAction("Clear") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				gump.accessGameLogPane().clearLog();
			}
		}));
		popup.add(D20LF.Mn.menuItem(new AbstractAction("Save Log") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The log is saved into the current campaign's game folder.
				_app.accessGameLogStorageManager().save(_app.accessCampaign().getGameFolder());
			}
		}));
		return popup;
	}
}
