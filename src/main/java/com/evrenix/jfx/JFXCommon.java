package com.evrenix.jfx;

import com.evrenix.common.ObjectCommon;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;

import org.apache.logging.log4j.Logger;

/**
 * Static helpers for JavaFX nodes, scenes and style sheets. The private constructor keeps it from
 * being instantiated.
 */
public final class JFXCommon
{
  private static final Logger lg = LoggingManager.getLogger(JFXCommon.class);

  private JFXCommon() {}

  /**
   * Sets the specified response to run once when this node is first sized.
   * <p>
   * Equivalent:</p>
   * <pre class="brush:java;">
   * setOnFirstSized( node, response, false );
   * </pre>
   */
  public static void setOnFirstSized( Node node, Runnable response )
  {
    setOnFirstSized( node, response, false );
  }

  /**
   * Sets the specified optional response (if present) to run once when this
   * node is first sized.
   *
   * @see #setOnFirstSized(javafx.scene.Node, java.lang.Runnable)
   *
   * @param node Node to set the response on
   * @param optResponse optional response
   */
  public static void setOnFirstSized( Node node, Optional<Runnable> optResponse )
  {
    optResponse.ifPresent( response -> setOnFirstSized( node, response ) );
  }

  /**
   * Same as:
   * <blockquote><pre>
   * setOnFirstSized( node, response, true );
   * </pre></blockquote>
   * that is, the response is queued to run later rather than run immediately.
   * @param node Node to set the response on
   * @param response response to queue once the node is first sized
   */
  public static void setAfterFirstSized( Node node, Runnable response )
  {
    setOnFirstSized( node, response, true );
  }

  /**
   * Adds a listener configured to fire response once when this node is first
   * sized.
   * <p>
   * Detects the first nonzero width in the node's local bounds, then removes
   * itself and either runs the response immediately or queues it. </p>
   *
   * @param node Node to watch
   * @param response response to fire
   * @param queue true to queue the response, false to run it immediately
   */
  private static void setOnFirstSized( Node node, Runnable response, boolean queue )
  {
    node.boundsInLocalProperty().addListener( new SetOnFirstSizedAdapter( node, response, queue ) );
  }

  /**
   * One-shot listener on a node's local bounds. Changes with zero width are ignored. The first
   * nonzero width fires the response and detaches the listener, so later resizes never run it
   * again.
   */
  private static class SetOnFirstSizedAdapter implements ChangeListener<Bounds>
  {
    private final Node _node;
    private final Runnable _response;
    private final boolean _queue;
    private boolean _fired = false;

    SetOnFirstSizedAdapter( Node node, Runnable response, boolean queue )
    {
      this._node = node;
      this._response = response;
      this._queue = queue;
    }

    @Override
    public void changed( ObservableValue<? extends Bounds> obsVal, Bounds oldVal, Bounds newVal )
    {
      // Guards against a call that arrives after firing, such as a change already being dispatched
      // when the listener was removed.
      if( _fired )
      {
        lg.warn( "Prevented redundant firing" );
        return;
      }

      lg.trace( toString() + " changed: " + newVal );
      // Only width is tested, so a node with height but zero width still counts as unsized.
      if( newVal.getWidth() != 0 )
      {
        // Set before removal and before running the response, so a reentrant bounds change raised
        // by the response returns early.
        _fired = true;
        _node.boundsInLocalProperty().removeListener( this );

        lg.trace( "Responding to first show for: " + _node );
        if( _queue )
        {
          lg.trace( "queuing" );
          JFXThread.runSafeLater( _response );
        }
        else
        {
          lg.trace( "Running immediately" );
          // An exception from the response is logged and swallowed so it does not propagate into
          // the bounds-change notification. The queued branch is not wrapped here.
          try
          {
            _response.run();
          }
          catch( Exception e )
          {
            lg.error( "Failed to run response:" + _response, e );
          }
        }
      }
    }

  }

  /**
   * Logs that logging is configured, provided {@code configFile} is a file.
   *
   * @param configFile File reference to a log4j configuration file
   *
   */
  public static void initLogging( File configFile )
  {
    if( configFile.isFile() )
    {
      try
      {
        lg.debug( "Logging configured" );
      }
      catch( Exception e )
      {
        System.err.println( "Failed to configure log4j" );
        e.printStackTrace();
      }
    }
  }

  /**
   * Initializes logging from the specified configuration file filename.
   * @see #initLogging(java.io.File)
   *
   * @param log4jConfigFilename name of log4j properties file
   */
  public static void initLogging( String log4jConfigFilename )
  {
    File file = new File( log4jConfigFilename );
    initLogging( file );
  }

  @JFXThreadSafe
  public static void loadCSS( Scene scene, URL cssSheet )
  {
    loadCSS( scene, Collections.singletonList( cssSheet ) );
  }

  @JFXThreadSafe
  public static void loadCSS( Scene scene, List<URL> cssSheets )
  {
    // An empty list returns without dispatching anything to the JavaFX thread.
    if( cssSheets.isEmpty() )
      return;

    // Waits until the sheets are added, so the scene is updated when this returns. Sheets are
    // stored as URL strings, and duplicates are not filtered.
    JFXThread.runSafeWait( () ->
    {
      ObservableList<String> stylesheets = scene.getStylesheets();
      for( URL cssSheet : cssSheets )
        stylesheets.add( cssSheet.toString() );
    } );
  }

  @JFXThreadSafe
  public static void unloadCSS( Scene scene, URL cssSheet )
  {
    unloadCSS( scene, Collections.singletonList( cssSheet ) );
  }

  @JFXThreadSafe
  public static void unloadCSS( Scene scene, List<URL> cssSheets )
  {
    // Removal matches by URL string, so a sheet must be unloaded with the same URL form used to
    // load it. Each URL removes only its first matching entry, and a string not in the list is
    // ignored.
    JFXThread.runSafeWait( () ->
    {
      ObservableList<String> stylesheets = scene.getStylesheets();
      for( URL cssSheet : cssSheets )
        stylesheets.remove( cssSheet.toString() );
    } );
  }

  /**
   * Replaces all of the scene's style sheets with this one file. Unlike the URL overloads, it runs
   * on the calling thread. A null file or a path that is not a regular file leaves the sheets
   * untouched.
   */
  public static void loadCSS( Scene scene, File file )
  {
    if( null == file )
    {
      lg.info( "No cssFile was provided." );
      return;
    }

    if( file.isFile() )
    {
      try
      {
        String cssSource = file.toURI().toURL().toString();
        lg.debug( "Loading CSS from: " + cssSource );
        ObservableList<String> stylesheets = scene.getStylesheets();
        // Clearing first makes this file the only sheet.
        stylesheets.clear();
        stylesheets.add( cssSource );
      }
      catch( MalformedURLException murle )
      {
        lg.warn( "Failed to add style sheet: " + file.getAbsolutePath(), murle );
      }
    }
    else
    {
      lg.warn( "Style sheet file is missing: " + file.getAbsolutePath() );
    }
  }

  /**
   * Causes {@code scene} to inherit the style sheets of {@code other}.
   *
   * @param scene Scene to update to inherit
   * @param other Scene to inherit from
   * @throws NullPointerException if {@code scene} or {@code other} is null
   */
  public static void inheritStyleSheets( Scene scene, Scene other )
  {
    ObjectCommon.throwIfNull( scene, "scene" );
    ObjectCommon.throwIfNull( other, "other" );
    // Appends, so sheets the scene already has are added a second time rather than merged.
    scene.getStylesheets().addAll( other.getStylesheets() );
  }

  /**
   * Adds one style class and returns the node for chaining.
   */
  public static <N extends Node> N style( N node, String styleClass )
  {
    node.getStyleClass().add( styleClass );
    return node;
  }

  /**
   * Adds each class in order. Repeated names become repeated entries.
   */
  public static <N extends Node> N style( N node, String... styleClasses )
  {
    ObjectCommon.throwIfNull( node, "node" );
    for( String styleClass : styleClasses )
      node.getStyleClass().add( styleClass );
    return node;
  }

}
