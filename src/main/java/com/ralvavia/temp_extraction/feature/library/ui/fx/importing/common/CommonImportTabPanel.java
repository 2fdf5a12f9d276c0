/*
 * Contract for an import tab: build its UI node and report the selected items.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common;

import java.util.List;

import javafx.scene.Node;

public interface CommonImportTabPanel<T> {


    List<T> getSelected();

    Node build();

}
