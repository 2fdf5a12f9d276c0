/*
 * Panel that shows one AbstractCard at a time inside a blocker view. When the window opens, it
 * shows the subclass's initial card, and pokeCard swaps cards through SwingSafe.runWait. The
 * window's X button is disabled, and an ignored X close is forwarded to the current card. The
 * cleanup hook runs when the window closes.
 */
package com.calsatro.d20.laf.card;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGWinUtil;
import com.calsatro.lf.win.MGWindowReadyPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class CardWRP extends MGWindowReadyPanel {
	private final BlockerView _blocker = LAF.Area.blocker( LAF.Area.clear() );
	private AbstractCard<? extends CardWRP> _content;
	
	public CardWRP() {
		super();
		
		// With X close disallowed, closing goes through handleIgnoredWindowsXClose and from there
		// to the current card.
		setWindowXCloseAllowed( false );
		
		setLayout( new BorderLayout() );
		add( _blocker );
	}
	
	protected final JComponent peekAnchor() {
		return this;
	}
	
	protected final void recognizeWindowOpened(WindowEvent we) {
		pokeCard( defineInitialCard() );
	}

	protected final void recognizeWindowClosed(WindowEvent we) {
		cleanup();
	}
	
	protected void cleanup() {
	}
	
	protected abstract AbstractCard<? extends CardWRP> defineInitialCard();

	@SuppressWarnings("unchecked")
	public <W extends CardWRP> void pokeCard(final AbstractCard<W> card ) {
		SafeRunnable logic = new SafeRunnable( "pokeCard" ){
			protected void safeRun() {
				// The previous card's default buttons are cleared before the new content is built
				// and activated, so the buttons the new card sets during buildContent or activate
				// are the ones that remain.
				pokeEnterButton(null);
				pokeEscapeButton(null);
				
				_content = card;
				
				// The unchecked cast assumes the card's type parameter matches this wrapper's
				// class. This call also binds the card on its first show.
				_blocker.setContent( card.peekContent((W) CardWRP.this) );
				
				card.activate();
			}
		};
		
		SwingSafe.runWait(logic);
	}
	
	public final void pokeEnterButton( AbstractButton button ) {
		// This does nothing while the panel is not yet inside a window.
		Window win = SwingUtilities.getWindowAncestor(this);
		if( null != win )
			MGWinUtil.setEnterButton(win, button);
	}

	public final void pokeEscapeButton( AbstractButton button ) {
		Window win = SwingUtilities.getWindowAncestor(this);
		if( null != win )
			MGWinUtil.setEscapeButton(win, button);
	}

	protected void handleIgnoredWindowsXClose() {
		// The ignored X close is delegated to the card set by the latest pokeCard.
		_content.handleIgnoredWindowExit();
	}
	
	public BlockerView peekBlocker() {
		return _blocker;
	}
}
