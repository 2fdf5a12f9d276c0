package com.evrenix.jfx.dnd;

import javafx.scene.Node;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

/**
 * Replaces any drag-detected handler already set on the source. release clears it.
 */
public abstract class DragFrom
{
  private final Node _dragSource;

  public DragFrom( Node dragSource )
  {
    _dragSource = dragSource;

    dragSource.setOnDragDetected( this::handleDragDetected );
  }

  /**
   * Starts a drag from the source node, filling the dragboard with content
   * supplied by {@code populateContent}.
   *
   * @param event the detected drag event
   */
  protected void handleDragDetected( MouseEvent event )
  {
    // Offers both copy and move. The accepting target picks the mode.
    Dragboard db = _dragSource.startDragAndDrop( TransferMode.COPY_OR_MOVE );
    ClipboardContent content = new ClipboardContent();
    populateContent( content );

    db.setContent( content );

    // Consuming stops the event from reaching other handlers, such as those on parent nodes.
    event.consume();
  }

  protected abstract void populateContent( ClipboardContent db );

  public void release()
  {
    _dragSource.setOnDragDetected( null );
  }

}
