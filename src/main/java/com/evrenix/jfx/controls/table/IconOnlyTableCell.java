/*
 * Shows a table cell's Image value as its only graphic, reusing one ImageView fitted to the width
 * and height given at construction.
 */
package com.evrenix.jfx.controls.table;

import com.evrenix.jfx.image.JFXImage;

import javafx.scene.control.TableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class IconOnlyTableCell extends TableCell<Object, Image>
{
  private double _w;
  private double _h;
  private final ImageView _iv;

  public IconOnlyTableCell( double w, double h )
  {
    this._w = w;
    this._h = h;
    this._iv = new ImageView();
    setGraphic( _iv );
  }

  @Override
  protected void updateItem( Image item, boolean empty )
  {
    super.updateItem( item, empty );
    // Takes whatever item arrives, including null, before the view is refitted.
    _iv.setImage( item );
    JFXImage.applyBestFit( _iv, _w, _h );
  }
}
