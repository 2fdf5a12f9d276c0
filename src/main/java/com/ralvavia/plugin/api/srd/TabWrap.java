/*
 * Wraps a Tab whose content is always a blocker region. Subclasses put their own node inside that
 * region with pokeContent, so the tab's direct content never changes.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.thread.BlockerRegion;

import javafx.scene.Node;
import javafx.scene.control.Tab;

public abstract class TabWrap {

	private final Tab _tab;
	private final BlockerRegion _blocker = new BlockerRegion();
	
	public TabWrap( String name ) {
		super();
		_tab = new Tab( name );
		_tab.setContent( _blocker );
	}
	
	public final Tab peekTab(){ return _tab; }
	
	protected final BlockerRegion peekBlocker(){ return _blocker; }
	
	protected final void pokeContent( Node content ){
		_blocker.pokeContent( content );
	}

}
