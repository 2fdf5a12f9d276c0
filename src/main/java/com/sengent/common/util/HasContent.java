/*
 * Holds one mutable value. Implementers decide what it means and who sets it.
 */
package com.sengent.common.util;

/**
 * Carries one value for whoever holds it, e.g. a worker thread that knows which client it is
 * serving.
 */
public interface HasContent {
	Object getContent();

	void setContent(Object content);
}
