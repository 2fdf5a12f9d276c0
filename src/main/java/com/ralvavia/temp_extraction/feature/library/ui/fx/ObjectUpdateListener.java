/*
 * Callback that receives an object after it has changed.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx;

public interface ObjectUpdateListener<T> {

    void changed(T changedObject);
}
