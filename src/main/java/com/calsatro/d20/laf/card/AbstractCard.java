/*
 * Base for one screen of content hosted by a CardWRP. The content is built lazily on the first
 * peekContent call, which also binds the card to its wrapper. The wrapper-delegating methods, and
 * the construction of AbstractBlockerControl, need that binding to exist first.
 * AbstractBlockerControl runs subclass logic on a BlockerControl tied to the wrapper's blocker,
 * with an optional minimum pause.
 */
package com.calsatro.d20.laf.card;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

public abstract class AbstractCard<W extends CardWRP> {
	private static final Logger lg = LoggingManager.getLogger(AbstractCard.class);
	private W _wrp;
	private JComponent _content; 

	public AbstractCard() {
		super();
		
		_content = null;
	}

	/**
	 * This throws until peekContent has bound the wrapper. buildContent runs after that binding,
	 * so it can already call this.
	 */
	public final W peekWRP() {
		if( null == _wrp)
			throw new UnsupportedOperationException("Must call peekContent before peekWRP");
		
		return _wrp;
	}
	
	protected final BlockerView peekBlocker() {
		return _wrp.peekBlocker();
	}
	
	/**
	 * Only the first call stores the wrapper and builds the content. Later calls return the cached
	 * content and ignore their argument.
	 */
	final JComponent peekContent(W wrp){
		if( null == _content){
			// The wrapper is assigned before buildContent so that subclasses can call
			// pokeEnterButton and similar methods while building.
			_wrp = wrp;
			_content = buildContent();
		}
		
		return _content;
	}

	protected final void pokeCard( AbstractCard card ) {
		_wrp.pokeCard(card);
	}
	
	protected abstract JComponent buildContent();
	
	public final void disposeWindow() {
		_wrp.disposeWindow();
	}
	
	public void handleIgnoredWindowExit(){
		lg.debug("Ignoring window exit");
	}
	
	/**
	 * Invoked when the card is shown and should prepare the UX for human interaction.
	 */
	protected void activate() {
	}

	public abstract class AbstractBlockerControl extends BlockerControl {
		protected AbstractBlockerControl(){
			this("");
		}
		
		protected AbstractBlockerControl(String msg) {
			this( msg, true );
		}
		
		protected AbstractBlockerControl(String msg, boolean start) {
			// The enclosing card must already be bound, or _wrp is null here.
			super(AbstractBlockerControl.class, msg, _wrp.peekBlocker());
			
			// The block delay is set to zero only when a subclass defines a minimum pause.
			if( null != defineMinPause() )
				setBlockDelay( 0 );
			
			if( start )
				startThread();
		}
		
		protected abstract void doLogic();
		
		protected MinPause defineMinPause(){
			return null;
		}

		protected final void work() {
			// The MinPause is obtained before doLogic runs and concluded after it returns
			// normally. If doLogic throws, conclude is skipped.
			MinPause paws = defineMinPause();
			
			doLogic();
			
			if( null != paws)
				paws.conclude();
		}
	}

	protected final void pokeEnterButton( AbstractButton button ) {
		_wrp.pokeEnterButton(button);
	}

	protected final void pokeEscapeButton( AbstractButton button ) {
		_wrp.pokeEscapeButton(button);
	}

	/**
	 * The center component fills the area, and the given components sit below it in a centered row
	 * with 2-pixel gaps.
	 */
	public static JComponent buildCenterWithConsole(JComponent center, JComponent... components ) {
		JComponent areaConsole = LAF.Area.clear( new FlowLayout(FlowLayout.CENTER, 2, 2) );
		for( JComponent component : components )
			areaConsole.add( component );
		JComponent area = LAF.Area.clear();
		area.add( center, BorderLayout.CENTER );
		area.add( areaConsole, BorderLayout.SOUTH );
		return area;
	}
}
