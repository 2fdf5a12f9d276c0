/*
 * Renders the game log into a read-only styled text pane inside a black scroll pane. Entries are
 * kept only if their type is null or is subscribed in a model that listens to the "Dice Rolls"
 * channel. Both a game log notification (update) and an image update (recognizeUpdatedImage) clear
 * the pane and replay every entry through processEntry. There each token renders itself back into
 * this pane through the document and style getters, and _renderingEntry tells it which entry it
 * belongs to. After a rebuild the view is pulled to the bottom unless GameLogTextPane has recorded
 * a user drag of the scrollbar; an image update clears that record first.
 */
package com.calsatro.d20.common.options.dice;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.gamelog.EnhancedGameLogSubscriptionModel;
import com.calsatro.d20.common.gamelog.GameLog;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.sengent.jadvanced.event.MousePopupAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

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

public class CoreDiceResultsPane extends JComponent implements Observer, RESImageUpdateListener {
	/**
	 * These are the style names registered on the document by updateStandardStyles; addText always
	 * writes in STANDARD_STYLE.
	 */
	public static final String STANDARD_STYLE = "standard";
	public static final String BOXEDTEXT_STYLE = "boxedtext";

	private final GameLogTextPane _textPane;
	private StyledDocument _styledDoc = null;
	private final JScrollPane _scrollPane;
	
	/**
	 * A single rectangle reused by pushScrollerToButton for every scrollRectToVisible call.
	 */
	private final Rectangle _textPaneScrollArea = new Rectangle();
	
	private final ImageProvider _imgProvider;

	/**
	 * The {@link GameLog} Entry currently being processed for rendering.
	 */
	private GameLogEntry _renderingEntry = null;
	private final AbstractApp<?> _app;
	private final CoreDiceGump _gump;
	
	public CoreDiceResultsPane(AbstractApp<?> app, CoreDiceGump gump) {
		_app = app;
		_gump = gump;
		setLayout( new BorderLayout());
	
		// _log is declared further down with an initializer of null. Field initializers run before
		// the constructor body, so the value assigned here is kept.
		_log = _app.accessGameLog();

		_imgProvider = app.accessImageProvider();

		_textPane = new GameLogTextPane();
		_textPane.addMouseListener(new Popup());
		_textPane.setOpaque(false);
		_textPane.setEditable(false);

		// The document must be obtained before updateStandardStyles runs, because the styles are
		// added to _styledDoc.
		_styledDoc = _textPane.getStyledDocument();

		updateStandardStyles();
		
		EnhancedGameLogSubscriptionModel model = new EnhancedGameLogSubscriptionModel();
    	// Starts from cleared subscriptions and adds only the "Dice Rolls" channel; processEntry
    	// checks each entry's type against this model.
    	model.clearSubscriptions();
    	model.addChannel("Dice Rolls");
    	
    	_storageModel = model;

		_scrollPane = LAF.Area.sPane(_textPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The text pane listens to the vertical scrollbar so that a user drag, seen as
		// valueIsAdjusting, stops later auto-scrolling.
		_scrollPane.getVerticalScrollBar().addAdjustmentListener(_textPane);
		_scrollPane.getViewport().setOpaque(true);
		_scrollPane.getViewport().setBackground(Color.BLACK);
		
	}
	
	private final EnhancedGameLogSubscriptionModel _storageModel;
	private GameLog _log =  null;

	/**
	 * Null entries are ignored. _renderingEntry is set before filtering, so it can point at an
	 * entry that was filtered out. An outlined entry gets a newline and tab before its tokens and
	 * one extra newline after. A token that throws is logged and skipped, so the rest of the entry
	 * still renders, and every entry that passes the filter ends with a newline.
	 */
	protected void processEntry(GameLogEntry entry) {
		if (entry == null) {
			return;
		}

		_renderingEntry = entry;
		LoggingManager.info(CoreDiceResultsPane.class, "Processing Entry");
		

		//filter by type if needed
		if (_renderingEntry.getType() != null && !_storageModel.isSubscribedTo(_renderingEntry.getType())) {
			return;
		}

		if (entry.getOutline() != null) {
			addText("\n\t");
		}

		GameLogEntryToken[] tokens = entry.getTokens();

		for (int i = 0; i < tokens.length; i++) {
			final GameLogEntryToken token = tokens[i];
			try {
				token.render(this);
			} catch (Exception e) {
				LoggingManager.warn(CoreDiceResultsPane.class, "Failed to render token: " + token);
			}
		}
		if (entry.getOutline() != null) {
			addText("\n");
		}

		addText("\n");
	}

	/**
	 * Appends at the end of the document in the standard style; if insertion fails, the failure is
	 * logged and the text is dropped.
	 */
	private void addText(String text) {
		try {
			_styledDoc.insertString(_styledDoc.getLength(), text, _styledDoc.getStyle(STANDARD_STYLE));
		} catch (BadLocationException ble) {
			LoggingManager.warn(CoreDiceResultsPane.class, "Couldn't add [" + text + "] to JTextPane.");
		}
	}

	/**
	 * Each notification clears the text and replays every log entry in order, ignoring the
	 * observable and its argument.
	 */
	@Override
	public void update(Observable o, Object arg) {
		
		Boolean updateAll =  Boolean.valueOf(true);
		
		if(updateAll == null || updateAll.booleanValue())
		{
			_textPane.setText("");
			Collection entries = _log.accessEntries();
		    Iterator iEntry = entries.iterator();
		    while (iEntry.hasNext()) {
		    	GameLogEntry entry = (GameLogEntry) iEntry.next();		    	
		    	processEntry(entry);
		    }
		}
		else {
			GameLogEntry newEntry  = _log.getLastEntryAdded();
			processEntry(newEntry);
		}
		
		if(null != _scrollPane) {
			pushScrollerToButton();
			if (!_textPane.userTakenControl()) {
				JScrollBar scrollBar = _scrollPane.getVerticalScrollBar();
				// Setting the value to the maximum minus the scrollbar's pixel height brings the
				// end into view. This is skipped once the user has dragged the bar.
				scrollBar.setValue(scrollBar.getMaximum() - scrollBar.getHeight());
			}
		}
		
	}

	/**
	 * Both styles inherit from the default style and use the text pane's font family in white;
	 * only boxedtext is bold.
	 */
	private void updateStandardStyles() {
		Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		Style standard = _styledDoc.addStyle(STANDARD_STYLE, defaultStyle);
		String family = _textPane.getFont().getFamily();
		StyleConstants.setFontFamily(standard, family);
		StyleConstants.setForeground(standard, Color.WHITE);
		
		Style boxedText = _styledDoc.addStyle(BOXEDTEXT_STYLE, defaultStyle);
		StyleConstants.setBold(boxedText, true);
		StyleConstants.setForeground(boxedText, Color.WHITE);
		
		StyleConstants.setFontFamily(boxedText, family);
	}

	private boolean _virgin = true;

	/**
	 * Acts only when the bar already sits at its end, meaning value + visible amount == maximum
	 * (for example 400 + 100 == 500). It then scrolls a 1x1 rectangle below the current content
	 * into view, so appended text stays visible. Otherwise the position is left alone.
	 */
	public void pushScrollerToButton() {
		if (_virgin) {
			_virgin = false;
		}

		JScrollBar sb = _scrollPane.getVerticalScrollBar();
		int sum = sb.getValue() + sb.getVisibleAmount();
		if (sb.getMaximum() == sum) {
			_textPaneScrollArea.setBounds(0, _textPane.getHeight() + sb.getValue(), 1, 1);
			_textPane.scrollRectToVisible(_textPaneScrollArea);
		}
	}

	public ImageProvider getImageProvider() {
		return _imgProvider;
	}

	public StyledDocument getDocument() {
		return _styledDoc;
	}

	public GameLogTextPane getGameLogTextPane() {
		return _textPane;
	}

	public JScrollPane getScrollPane() {
		return _scrollPane;
	}
	
	public JScrollPane getScroller() {
		return _scrollPane;
	}
	
	public JTextPane getTextPane() {
		return _textPane;
	}

	public final ImageProvider accessImageProvider() {
		return _imgProvider;
	}

	// /////////////////////////////////////////////
	//
	// IMAGE UPDATE LISTENER
	//
	// /////////////////////////////////////////////

	@Override
	public void recognizeUpdatedImage() {
		LoggingManager.debug(CoreDiceResultsPane.class, "Enter");

		// All text is cleared, then every token of every entry clears its styles from this pane
		// before any entry is replayed.
		_textPane.setText("");

		Collection entries = _log.accessEntries();
	    Iterator iEntry = entries.iterator();
	    while (iEntry.hasNext()) {
	    	GameLogEntry entry = (GameLogEntry) iEntry.next();
	    	GameLogEntryToken[] tokens = entry.getTokens();

			for (int i = 0; i < tokens.length; i++) {
				final GameLogEntryToken token = tokens[i];
				token.clearStyles(this);
			}
	    }

		// An exception here ends the rest of the replay and is logged as severe. Errors inside a
		// single token are already caught by processEntry.
		try {
			Iterator replayIter = entries.iterator();
		    while (replayIter.hasNext()) {
		    	GameLogEntry entry = (GameLogEntry) replayIter.next();		    	
		    	processEntry(entry);
		    	
		    }			
		} catch (Exception e) {
			LoggingManager.severe(CoreDiceResultsPane.class, "Failed to process entry", e);
		}

		// The guard is needed because an empty document has no position at length - 1.
		if (_styledDoc.getLength() > 0) {
			_textPane.setCaretPosition(_styledDoc.getLength() - 1);
		}

		// //////////////////////
		// Pull the scroller down

		// Revoke the lock we install on the ScrollPane when the user takes control
		_textPane.userRelinguishesControl();

		// Pull the scroller to the bottom
		if (_scrollPane == null) {
			if (LoggingManager.isLoggingEnabled(CoreDiceResultsPane.class, LoggingManager.WARN)) {
				LoggingManager.debug(CoreDiceResultsPane.class, "ScrollPane not valid.");
			}
		} else {
			JScrollBar sb = _scrollPane.getVerticalScrollBar();
			sb.setValue(sb.getMaximum() - sb.getHeight());
		}

		// Repaint the UI
		_textPane.repaint();
		_textPane.validate();
	}

/**
 * A text pane that remembers whether the user has dragged the attached scrollbar. Any adjustment
 * event with valueIsAdjusting sets the flag, and only userRelinguishesControl clears it.
 * CoreDiceResultsPane reads the flag before auto-scrolling.
 */
public static class GameLogTextPane extends JTextPane implements AdjustmentListener, AbstractApp.SurrendersSpecialKeyEvents {
		
		private boolean _userTookControl = false;
		
		public GameLogTextPane() {
			setName("GameLogBody");
			setFont(D20LF.F.chat());
		}
		
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (e.getValueIsAdjusting()) {
				_userTookControl = true;
			}
		}

		public boolean userTakenControl() {
			return _userTookControl;
		}
		
		public void userRelinguishesControl() {
			_userTookControl = false;
		}
	}
	
	private class Popup extends MousePopupAdapter {
		protected JPopupMenu buildPopupMenu() {
			return buildPopup(CoreDiceResultsPane.this._gump);
		}
	}
	
	
	JPopupMenu buildPopup(CoreDiceGump gump) {
		final JPopupMenu popup = D20LF.Mn.popup();

		popup.addSeparator();
		
		popup.addSeparator();
		
		return popup;
	}
	
	/**
	 * If a {@link GameLog} Entry is being rendered in response to token invocation,
	 * this method will return that Entry. Otherwise, returns <code>null</code>.
	 */
	public GameLogEntry getEntryRenderingToken() {
		return _renderingEntry;
	}
	
}
