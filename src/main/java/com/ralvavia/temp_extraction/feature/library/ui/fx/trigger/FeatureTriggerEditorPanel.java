/*
 * Abstract base for editor panels that build a JavaFX Pane for a FeatureTrigger and move data
 * between that pane and the trigger through loadData and saveData. It also holds the owning editor
 * window and a list of table-update listeners, both set from outside.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AbstractLibEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.List;

import javafx.scene.layout.Pane;

public abstract class FeatureTriggerEditorPanel {

	public AbstractLibEditorWindow getParent() {
		return parent;
	}



	public void setParent(AbstractLibEditorWindow parent) {
		this.parent = parent;
	}



	protected AbstractLibEditorWindow parent;
	private List<TableUpdateRequiredListener> listeners;
	
	
	
	public List<TableUpdateRequiredListener> getListeners() {
		return listeners;
	}



	public void setListeners(List<TableUpdateRequiredListener> listeners) {
		this.listeners = listeners;
	}



	public abstract Pane buildPane(FeatureTrigger template);

	public abstract void loadData(FeatureTrigger trigger);
	public abstract void saveData(FeatureTrigger trigger);
	
	/**
	 * Calls update on every listener with the given trigger, in list order. With no listener list
	 * set, it does nothing.
	 */
	public void notifyListeners(FeatureTrigger template) {
		if(listeners != null) {
			for(TableUpdateRequiredListener l : listeners)
				l.update(template);
		}
	}
	
}
