package com.evrenix.jfx.dnd;

import com.evrenix.util.LoggingManager;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import org.apache.logging.log4j.Logger;

/**
 * Replaces any drag-over and drag-dropped handlers on dropTarget, and release sets both to null.
 * The target is passed unchanged to completeDrop.
 */
public abstract class DropOn<T>
{
  private static final Logger lg = LoggingManager.getLogger(DropOn.class);

  private final T _target;
  private final Node _dropTarget;

  public DropOn( T target, Node dropTarget )
  {
    this._target = target;
    this._dropTarget = dropTarget;

    dropTarget.setOnDragOver( this::recognizeDragOver );
    dropTarget.setOnDragDropped( this::recognizeDragDropped );
  }

  public final void release()
  {
    _dropTarget.setOnDragOver( null );
    _dropTarget.setOnDragDropped( null );
  }

  /**
   * Recognizes incoming drags over this particular node by accepting them when
   * the dragboard has recognized content.
   * @param event the DragEvent
   */
  protected void recognizeDragOver( DragEvent event )
  {
    // Drags without recognized content are neither accepted nor consumed, so they keep propagating
    // to parent handlers.
    if( hasContent( event.getDragboard() ) )
    {
      event.acceptTransferModes( TransferMode.COPY_OR_MOVE );
      event.consume();
    }
  }

  /**
   * Checks the specified {@code dragboard} for some content.
   *
   * @param dragboard incoming {@code Dragboard}
   * @return true if content is recognized, false otherwise
   */
  protected abstract boolean hasContent( Dragboard dragboard );

  /**
   * Recognizes a dropped drag onto this particular node; in particular, tries to extract content from the dragboard such that
   * a target object might acquire content.
   *
   * @param event the DragEvent
   */
  protected void recognizeDragDropped( DragEvent event )
  {
    // Any exception from acquireContent or completeDrop is logged and not rethrown.
    try
    {
      Object content = acquireContent( event.getDragboard() );
      completeDrop( content, _target );
    }
    catch( Exception e )
    {
      lg.error( "Failed during drop", e );
    }

    // Return success in any case
    event.setDropCompleted( true );
    // Consuming keeps the drop from reaching parent handlers.
    event.consume();
  }

  /**
   * Transfers content from {@code dragboard} into an object for use by {@code completeDrop(...)}
   *
   * @param dragboard Dragboard to access content from
   * @return some object representing the content
   */
  protected abstract Object acquireContent( Dragboard dragboard );

  /**
   * Completes a drop operation by performing some operation on {@code target} given {@code content}
   *
   * @param content DropOn-specific extraction mechanism from Dragboard
   * @param target Target for the dragboard
   */
  protected abstract void completeDrop( Object content, T target );

}
