/*
 * Adapts ScaledIconCellRenderer to values that carry an image id: subclasses turn a T into an
 * image using the provider given at construction.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Dimension;
import java.awt.Image;

/**
 * Renders a cell holding a T as its image, looked up by the T's image id and scaled to the
 * renderer's size.
 */
public abstract class AbstractScaledIconImageIDCellRenderer<T> extends ScaledIconCellRenderer {
	private final ImageProvider _provider;

	public AbstractScaledIconImageIDCellRenderer(ImageProvider provider) {
		_provider = provider;
	}

	public AbstractScaledIconImageIDCellRenderer(ImageProvider provider, Dimension size) {
		super(size);
		_provider = provider;
	}

	protected abstract Image provideImage(T data, ImageProvider provider);

	@SuppressWarnings("unchecked")
	@Override
	protected Image accessImage(Object value) {
		// The cast is unchecked and erased, so the column must hold only Ts; a value of another
		// type fails inside provideImage, not here.
		return provideImage((T) value, _provider);
	}
}
