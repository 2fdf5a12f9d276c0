package com.calsatro.d20.common.live.market;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Lays out the product summary areas of the master list and supplies its toggle icon.
 */
public interface MasterViewVisualizer {
	
	/**
	 * Returns the {@link JComponent} which contains the
	 * {@link List} of thumbnails.
	 *  
	 * @param productAreas {@link List} of thumbnails
	 * @return {@link JComponent} containing thumbnails
	 */
	public JComponent buildVisualizer(List<ProductSummaryArea> productAreas);
	
	/**
	 * Returns an {@link ImageIcon} based on the <code>state</code>
	 * parameter.
	 * 
	 * @return {@link ImageIcon}
	 */
	public ImageIcon buildIcon(String state);

	/**
	 * Passed on to ProductSummaryArea: true shows thumbnails only, false adds names.
	 */
	public boolean compact();

}
