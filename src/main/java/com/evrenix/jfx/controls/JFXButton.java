package com.evrenix.jfx.controls;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonBase;

/**
 * Static helper, not instantiable.
 */
public final class JFXButton
{

  private JFXButton() {
  }

  /**
   * Configures {@code button} by removing its background, border and padding.
   *
   * @param <B> The type of button
   * @param button Button to be unremarkably styled
   * @return the input button
   */
  public static <B extends ButtonBase> B undecorate( B button )
  {
    // Null background and border remove both entirely. Empty insets zero the padding.
    button.setBackground( null );
    button.setBorder( null );
    button.setPadding( Insets.EMPTY );
    return button;
  }
}
