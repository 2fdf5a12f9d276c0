/*
 * Pairs an image with an optional tooltip so a table cell can show an icon and, through
 * TooltipProvider, its hover text. The ImageIcon constructors keep only the icon's image.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.lf.ui.TooltipProvider;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Image;

import javax.swing.ImageIcon;

public final class ImageCellWrapper
	implements TooltipProvider
	{
		public final static ImageCellWrapper LOCKED = new ImageCellWrapper(LAF.Icons.LOCKED, "This Content is locked");
		/**
		 * UNLOCKED uses a newly created 16 by 16 ARGB image rather than an icon from LAF.
		 */
		public final static ImageCellWrapper UNLOCKED = new ImageCellWrapper(new ImageIcon(JAdvImageFactory.newImageARGB(16, 16)), "This Content is unlocked");

		private final Image _img;
		/**
		 * Left mutable; calling setTooltip on LOCKED or UNLOCKED changes the text for every cell
		 * that shares that constant.
		 */
		private String _tooltip;

		public ImageCellWrapper(final Image img)
			{
				this(img, null);
			}

		public ImageCellWrapper(final Image img, final String tooltip)
			{
				_img = img;
				_tooltip = tooltip;
			}

		public ImageCellWrapper(final ImageIcon icon)
			{
				this(icon.getImage(), null);
			}

		public ImageCellWrapper(final ImageIcon icon, final String tooltip)
			{
				this(icon.getImage(), tooltip);
			}

		public Image getImage()
			{
				return _img;
			}

		public String getTooltip()
			{
				return _tooltip;
			}

		public void setTooltip(final String tooltip)
			{
				_tooltip = tooltip;
			}

		@Override
		public String provideTooltip()
			{
				return _tooltip;
			}
	}
