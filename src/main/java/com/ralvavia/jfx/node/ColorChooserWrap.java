package com.ralvavia.jfx.node;

import com.evrenix.jfx.JFXColor;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.lf.ColorChooserHijack;

import java.awt.Color;
import java.util.Optional;

import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Shows the color as a swatch, or a "No Color" label when the color is null; clicking either opens
 * the chooser.
 */
public class ColorChooserWrap extends D20SimpleNodeWrap
{
	private static final Logger lg = LoggingManager.getLogger( ColorChooserWrap.class );

	private final String _name;
	private final Color _defaultColor;
	private final JComponent _anchor;
	private final SimpleObjectProperty<Color> _color;
	private Rectangle _colorBox;
	private BorderPane _area;
	private boolean _canBeNull = true;

	public ColorChooserWrap( String name, Color initialColor, Color defaultColor, JComponent anchor ) {
		_name = name;
		_defaultColor = defaultColor;
		_anchor = anchor;
		_color = new SimpleObjectProperty( initialColor );
	}

	@Override
	protected Node buildNode() {
		_area = new BorderPane();
		_area.setCursor( Cursor.HAND );
		updateGoods();
		return _area;
	}

	private Node buildNoColor() {
		Label label = JFXLAF.Lbl.Sty.chooserEmpty( "No Color" );
		BorderPane.setAlignment( label, Pos.CENTER_LEFT );

		BorderPane area = new BorderPane( label );
		// Moves the click to the Swing event thread, where the chooser is opened against the Swing
		// anchor.
		area.setOnMouseClicked( event -> SwingUtilities.invokeLater( () -> onClick() ) );

		return area;
	}

	private Node buildWithColor() {
		_colorBox = new Rectangle();
		_colorBox.setFill( JFXColor.convertFromAWT( _color.get() ) );

		Region region = new Region() {
			{
				getChildren().add( _colorBox );
			}
		};
		region.setOnMouseClicked( event -> SwingUtilities.invokeLater( () -> onClick() ) );
		// Binding keeps the swatch filling the region as it is resized.
		_colorBox.widthProperty().bind( region.widthProperty() );
		_colorBox.heightProperty().bind( region.heightProperty() );

		BorderPane area = new BorderPane( region );

		// setCanBeNull takes effect only on the next rebuild, so call it before buildNode to hide
		// the clear button.
		if( _canBeNull ) {
			Button buttonX = JFXLAF.Bttn.icon( "minix" );
			buttonX.setOnAction( event -> {
				_color.set( null );
				updateGoods();
			} );

			area.setRight( buttonX );
		}

		return area;
	}

	private void updateGoods() {
		// Replaces the whole center on every change, creating a new _colorBox each time.
		_area.setCenter( null != _color.get() ? buildWithColor() : buildNoColor() );
	}

	private void onClick() {
		Color color = _color.get();
		// A cleared color starts the chooser from the default instead.
		if( null == color )
			color = _defaultColor;

		ColorChooserHijack.perform( _name, color, this::update, _anchor );
	}

	/**
	 * An empty Optional leaves the color unchanged; a chosen color is applied on the JavaFX
	 * thread.
	 */
	private void update( Optional<Color> optColor ) {
		optColor.ifPresent( color -> {
			JFXThread.runSafe( () -> {
				lg.debug( "Updated color: " + color );
				_color.set( color );
				updateGoods();
			} );
		} );
	}

	public void setCanBeNull( boolean b ) {
		_canBeNull = b;
	}

	public Color peekColor() {
		// Callers must be on the JavaFX application thread, where the color is set.
		JFXThread.throwIfNotApplicationThread();
		return _color.get();
	}
}
