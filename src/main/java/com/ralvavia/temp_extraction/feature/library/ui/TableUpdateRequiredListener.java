/*
 * Single-method callback that receives an object through update.
 */
package com.ralvavia.temp_extraction.feature.library.ui;

public interface TableUpdateRequiredListener {
    void update(Object object);
}
