/*
 * Region that shows one image in an ImageView kept at its aspect ratio and scaled to fit the
 * region's current size. The image comes from a fixed Image, a bound property, or a snapshot of
 * any node taken through wrap. Each layout pass recomputes the fit through JFXImage.applyBestFit
 * and centres the view in the region.
 */
package com.evrenix.jfx.node;

import com.evrenix.jfx.image.JFXImage;
import com.evrenix.util.LoggingManager;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;

import org.apache.logging.log4j.Logger;

public final class ImageBestFitRegion extends Region
{
	private static final Logger lg = LoggingManager.getLogger(ImageBestFitRegion.class);

	private final ImageView _imageView = new ImageView();
	
	private ImageBestFitRegion() 
	{
		_imageView.setPreserveRatio(true);
		getChildren().add(_imageView);
	}
	
	public ImageBestFitRegion(ReadOnlyObjectProperty<Image> imgProp) 
	{
		this();
		
		// Because of the binding, later changes to the property, such as a loaded image replacing
		// a placeholder, appear without further calls.
		_imageView.imageProperty().bind(imgProp);
	}
	
	public final ImageView peekImageView()
	{
		return _imageView;
	}
	
	public ImageBestFitRegion(Image image) 
	{
		this();
		
		_imageView.setImage(image);
	}
	
	@Override
	protected void layoutChildren()
	{
		double w = getWidth();
		double h = getHeight();
		
		JFXImage.applyBestFit(_imageView, w, h);

		layoutInArea(_imageView, 0, 0, w, h, 0d, HPos.CENTER, VPos.CENTER);
	}
	
	public static ImageBestFitRegion wrap(final Node node)
	{
		// A null target makes snapshot create a new image sized to the node; the result is a still
		// copy that does not follow later changes to the node.
		final WritableImage image = node.snapshot(new SnapshotParameters(), null);
		
		return new ImageBestFitRegion(image);
	}
}
