package com.evrenix.jfx.collections;

import com.evrenix.util.LoggingManager;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.Logger;

/**
 * Broker that maintains a single nested list as part of a containing list, including
 * automatically when that nested list receives changes.
 *
 * @param <E> type parameter for list content
 */
public class NestedObservableListBroker<E>
{
  private static final Logger lg = LoggingManager.getLogger( NestedObservableListBroker.Broker.class );
  private final ObservableList<E> _containing;
  private final ObservableList<E> _nested;
  private final Broker _broker;

  /**
   * Mirrors each nested-list change onto the containing list. Additions are appended to the end of
   * containing, not at their nested position. A removal drops every element of containing that
   * equals a removed one.
   */
  private class Broker implements ListChangeListener<E>
  {
    @Override
    public void onChanged( Change<? extends E> change )
    {
      lg.trace( "Change: " + change );
      /* For each change, apply the removed and then the added elements to the
       * containing list, so a replacement keeps the added elements that equal removed ones.
       */
      while( change.next() )
      {
        if( change.wasRemoved() )
          _containing.removeAll( change.getRemoved() );

        if( change.wasAdded() )
          _containing.addAll( change.getAddedSubList() );
      }
    }
  }

  /**
   * Constructs a new NestedObservableListBroker
   *
   * @param containing Observable list containing the {@code nested} list
   * @param nested Observable list contained by {@code containing}
   */
  public NestedObservableListBroker( ObservableList<E> containing, ObservableList<E> nested )
  {
    this._containing = containing;
    this._nested = nested;

    // Seeds containing with the current nested content before listening, since elements already
    // present raise no change event.
    containing.addAll( nested );

    _broker = new Broker();
    nested.addListener( _broker );
  }

  /**
   * Stops mirroring, then removes nested's current elements from containing. No method re-adds the
   * listener afterwards.
   */
  public void dispose()
  {
    _nested.removeListener( _broker );
    _containing.removeAll( _nested );
  }
}
