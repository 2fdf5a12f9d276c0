/*
 * Keeps at most one tile selected: it clears the old tile's highlight, sets the new one's, and
 * tells a single change listener.
 */
package com.calsatro.d20.common.lf.res;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EntitySelectionManager {
	private CategoryEntityItem _item;
	
	
	public void setSelected(CategoryEntityItem item) {
		// Choosing the tile that is already selected does nothing and fires no change event.
		if(item!=_item) {
			if(_item!=null) _item.setSelected( false );
			item.setSelected( true );
			_item = item;
			
			if(null!=_listenerChange){
				_listenerChange.stateChanged(new ChangeEvent(this));
			}
		}
	}
	
	public CategoryEntityItem getSelected(){
		return _item;
	}
	
	
	private ChangeListener _listenerChange;
	public void pokeChangeListener(ChangeListener listener) {	_listenerChange = listener;	}

}
