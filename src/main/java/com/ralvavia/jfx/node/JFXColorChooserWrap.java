package com.ralvavia.jfx.node;

import com.evrenix.jfx.JFXColor;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;

import java.awt.Color;
import java.util.Optional;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

/**
 * Edits the color with an inline JavaFX ColorPicker; after clearing, "no color" is held as
 * transparent NOCOLOR, not null.
 */
public class JFXColorChooserWrap extends D20SimpleNodeWrap
{
	private static final Logger lg = LoggingManager.getLogger( ColorChooserWrap.class );

	private final String _name;
	private final Color _defaultColor;
	private final JComponent _anchor;
	private final SimpleObjectProperty<Color> _color;
	private ColorPicker _picker;
	private Rectangle _colorBox;
	private BorderPane _area;
	private boolean _canBeNull = true;
	// fully transparent, stands in for "no color"
	private static final Color NOCOLOR =  new Color(0,0,0,0);

	public JFXColorChooserWrap( String name, Color initialColor, Color defaultColor, JComponent anchor ) {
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
		_picker = new ColorPicker(JFXColor.convertFromAWT(NOCOLOR));
		// Limited to 50 to 100 pixels wide so the picker stays compact beside the clear button.
		_picker.setMinWidth(50);
		_picker.setMaxWidth(100);

		Region region = new Region() {
			{
				getChildren().add( _picker );
			}
		};


		BorderPane area = new BorderPane( region );
		Button buttonX = JFXLAF.Bttn.icon( "minix" );
		buttonX.setOnAction( event -> {
			// Stores NOCOLOR rather than null, so the rebuild that follows takes the
			// buildWithColor path with a transparent picker.
			_color.set( NOCOLOR );
			_picker.setValue(JFXColor.convertFromAWT(NOCOLOR));
			updateGoods();
		} );

		area.setRight( buttonX );


		return area;
	}

	private Node buildWithColor() {
		_picker = new ColorPicker(JFXColor.convertFromAWT(_color.get()));
		_picker.setMinWidth(50);
		_picker.setMaxWidth(100);

		Region region = new Region() {
			{
				getChildren().add( _picker );
			}
		};

		region.setOnMouseClicked( event -> onClick() );


		BorderPane area = new BorderPane( region );
		Button buttonX = JFXLAF.Bttn.icon( "minix" );
		buttonX.setOnAction( event -> {
			_color.set( NOCOLOR );
			_picker.setValue(JFXColor.convertFromAWT(NOCOLOR));
			updateGoods();
		} );

		area.setRight( buttonX );


		return area;
	}

	private void updateGoods() {
		// Null occurs only while the initial color was null and nothing has been chosen yet.
		_area.setCenter( null != _color.get() ? buildWithColor() : buildNoColor() );
		// Each color chosen in the picker becomes the stored color.
		_picker.valueProperty().addListener( ( ov, old, neo ) -> _color.set( JFXColor.convertToAWT( neo ) ) );
	}

	private void onClick() {
		Color color = _color.get();
		if( null == color )
			color = _defaultColor;

		// Seeds an empty picker with the stored color, or the default when null, then copies the
		// picker value back into _color.
		if( null == _picker.getValue() )
			_picker.setValue(JFXColor.convertFromAWT(color));
		_color.set(JFXColor.convertToAWT(_picker.getValue()));
	}

	private void update( Optional<Color> optColor ) {
		optColor.ifPresent( color -> {
			// An empty Optional leaves the color unchanged; a chosen color is applied on the
			// JavaFX thread.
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
		JFXThread.throwIfNotApplicationThread();
		// Reads the picker, which exists only after buildNode, so this may differ from _color
		// until it is copied back.
		return JFXColor.convertToAWT(_picker.getValue());
	}

	public javafx.scene.paint.Color peekJFXColor() {
		JFXThread.throwIfNotApplicationThread();
		// Converts _color, which the picker's listener keeps at the chosen color; before any choice
		// it is the initial color.
		return JFXColor.convertFromAWT(_color.get());
	}
}
