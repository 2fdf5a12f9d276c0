/*
 * Contract for a scene parent that can be swapped for a temporary parent, restored, and blocked or
 * unblocked.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx;

import javafx.scene.Parent;

public interface FxReplaceableSceneParent {

    void setTempParent(Parent parent);

    void restoreParent();

    void addBlocking();

    void removeBlocking();
}
