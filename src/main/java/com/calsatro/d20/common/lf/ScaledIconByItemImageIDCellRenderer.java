/*
 * Renders item templates as square icons. The single size given is used for both width and height,
 * and the image comes from the provider by the item's image ID.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Dimension;
import java.awt.Image;

public class ScaledIconByItemImageIDCellRenderer extends AbstractScaledIconImageIDCellRenderer<ItemTemplate> {
	
	public ScaledIconByItemImageIDCellRenderer(ImageProvider provider, int dim){
		super(provider, new Dimension(dim, dim));
	}

	@Override
	protected Image provideImage(ItemTemplate data, ImageProvider provider) {
		return provider.getItemImage(data.accessImageID());
	}
}
