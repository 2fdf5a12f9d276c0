/*
 * Provides images by delegating lookups to a RESServer. Its static helpers walk the image ids held
 * by creatures, items and maps, and reset to 0 any id whose RES entity can no longer be fetched.
 * An id that points at a removed entity then falls back to 0 instead of failing later.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESServer;

import java.awt.Image;
import java.io.IOException;

import javax.swing.ImageIcon;

public class DMImageProvider extends ImageProvider {

	private final RESServer _res;
	
	public DMImageProvider(RESServer res) {
		_res = res;
	}
	
	@Override
	public Image getEntityAsImage(String category, short imageID) throws UnknownEntityException, IOException {
		return _res.getEntityAsImage(category, imageID);
	}
	
	@Override
	public byte[] getRawEntityData(String category, short imageID) throws UnknownEntityException, IOException {
		return _res.getRawEntityData(category, imageID);
	}
	
	/**
	 * Builds the icon from the raw bytes first. If the result has no positive width, meaning the
	 * bytes did not decode, it falls back to the decoded Image from RES.
	 */
	@Override
	public ImageIcon getImageIcon(String category, short imageID) throws UnknownEntityException, IOException {
		ImageIcon icon = new ImageIcon(getRawEntityData(category, imageID));
		if( null==icon || 0>=icon.getIconWidth() ) icon = new ImageIcon(getEntityAsImage(category, imageID));
		return icon;
	}

	/**
	 * Ids below 128 are not checked. The id is read from the mini but reset on its template, and
	 * then each carried item is checked the same way.
	 */
	public static void resetMissingImageIDs(RESServer res, AbstractCreatureInPlay mini) {
		// The trap: if we saved an image pick that we then removed.
		try {
			short id = mini.getImageID();
			if( id>=128 ) res.fetchEntityData("CTR", id);
		} catch(Exception e) {
			LoggingManager.warn(DM.class, "Resetting missing imageID for "+mini);
			mini.getTemplate().setImageID((short) 0);
		}
		for(ItemTemplate item : mini.getTemplate().getItems().accessItems())
			resetMissingImageIDs(res, item);
	}

	/**
	 * Checks map items, then floor cells, then auto-scaling images. Floor cells are checked only
	 * when greater than 256, and auto-scaling images when 256 or more; each failing reference is
	 * set to 0.
	 */
	public static void resetMissingImageIDs(RESServer res, DMMapModel map) {
		// The trap: same thing. Probably less likely since locations are more 1-off.
		for(ItemInPlay item : map.getItems()) resetMissingImageIDs(res, item.accessItem());
		short[][] floor = map.peekFloor();
		for(int y=0;y<floor.length;y++)
			for(int x=0;x<floor[y].length;x++)
				try {
					if( floor[y][x]>256 ) res.fetchEntityData("FLR", floor[y][x]);
				} catch(Exception e) {
					LoggingManager.warn(DM.class, "Resetting missing imageID for "+y+","+x);
					// Writes into the array returned by peekFloor, one cell at a time. One bad
					// tile does not stop the scan.
					floor[y][x] = 0;
				}
		for(AutoScalingImage asi : map.accessBundle_AutoScalingImage().accessBundle())
			try {
				short id = asi.getID();
				if( id>=256) res.fetchEntityData("FLR", id);
			} catch(Exception e) {
				LoggingManager.warn(DM.class, "Resetting missing imageID for "+asi);
				asi.setID((short) 0);
			}
	}

	/**
	 * Item ids below 128 are not checked; a fetch failure sets the item's image id to 0.
	 */
	public static void resetMissingImageIDs(RESServer res, ItemTemplate item) {
		try {
			short id = item.accessImageID();
			if( id>=128 ) res.fetchEntityData("ITEM", id);
		} catch(Exception e) {
			LoggingManager.warn(DM.class, "Resetting missing imageID for "+item);
			item.assignImageID((short) 0);
		}
	}
}
