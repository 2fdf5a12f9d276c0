/*
 * A serializable value object: a node type fixed at construction plus an insertion-ordered map of
 * values. addPair overwrites by key, and the getters read from that same map.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value object of one node of a feature diagram: the node type, which picks the skin and
 * becomes the node title, and the node's data as key/value pairs that the skins edit and
 * FlowDiagramReader reads back.
 */
public class NodeDataModel implements Serializable {

	private static final long serialVersionUID = -2941087403460113478L;

	private final String nodeType;
	/**
	 * Insertion order is kept, so getData and toString list pairs in the order they were added.
	 */
	private final Map<String, Object> data = new LinkedHashMap<>();

	public NodeDataModel(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeType() {
		return nodeType;
	}

	/**
	 * Sets the value of the key, replacing an earlier one.
	 */
	public void addPair(String key, Object value) {
		data.put(key, value);
	}

	public Object getValue(String key) {
		return data.get(key);
	}

	/**
	 * The value as text; a missing value gives "null".
	 */
	public String getValueAsString(String key) {
		// A missing key and a stored null both give the text "null", not null.
		return String.valueOf(data.get(key));
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	/**
	 * The live map is returned, so changes through it change this model.
	 */
	public Map<String, Object> getData() {
		return data;
	}

	@Override
	public String toString() {
		return nodeType + data;
	}
}
