/*
 * Empty StackPane subclass; it adds no fields, layout or behaviour of its own.
 */
package com.calsatro.lf.gump;

import javafx.scene.layout.StackPane;

public class TabletopFX extends StackPane {
}
