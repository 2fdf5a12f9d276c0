/*
 * Re-encodes JPEG files in the campaign's RES store by loading each one and writing it back in
 * place as JPG. repair walks every file under the RES root whose name ends in the JPG extension,
 * posting progress to a BlockerView. repairImages instead visits the ids in each category of a
 * ResWiring and re-encodes only the entity files with a JPG extension. Failures are logged per
 * file, and processing moves on to the next one.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.res.server.CategoryImportEntities;
import com.calsatro.res.server.ResWiring;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public final class JPGRepair {
	
	private final static Logger lg = LoggingManager.getLogger(JPGRepair.class);
	
	static boolean requiresRepair(GameModel game) {
		// A game with no recorded version is the case treated as needing repair.
		return null == game.getVersion();
	}
	
	static void repair(DM dm, GameModel game, BlockerView bv) {
		lg.warn("Reparing...");
		bv.updateMessage("Gathering legacy JPGs...");

		File resRoot = dm.accessCampaignConcrete().getRES();

		List<File> files = FileLibrary.getDirectoryContent(resRoot, true, new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				// The name is lowercased before the suffix test, so the match ignores the case of
				// the file name.
				name = name.toLowerCase();
				return name.endsWith(D20ImageUtil.Format.JPG.asExtension());
			}
		});
		
		int i=0;
		int size = files.size();
		for(File file: files) {
			// Pre-increment makes the counter read 1/N through N/N; for example, with 3 files the
			// messages go 1/3, 2/3, 3/3.
			bv.updateMessage("Processing legacy JPGs ("+(++i)+"/"+size+")...");
			try {
				lg.warn("Reparing: "+file);
				BufferedImage image = D20ImageUtil.loadImage(file);
				D20ImageUtil.writeToFile(file, image, dm.accessFrame(), D20ImageUtil.Format.JPG);
			} catch(Exception e) {
				lg.error("Failed to repair: "+file.getAbsolutePath(), e);
			}
		}
	}

	public static void repairImages(DM dm, ResWiring wiring) {
		for( Map.Entry<String, CategoryImportEntities> entry : wiring.entrySet() ) {
			String category = entry.getKey();
			CategoryImportEntities entities = entry.getValue();
			repairImages(dm, category, entities);
		}
	}

	private static void repairImages(DM dm, String category, CategoryImportEntities entities) {
		Collection<Short> imageIDs = entities.getMapping().values();
		for(Short id: imageIDs) {
			
			try {
				File file = dm.accessRES().getEntityFile(category, id);
				String extension = FileLibrary.getExtension(file);
				
				if( D20ImageUtil.Format.JPG.matches(extension) ) {
					lg.warn("Repairing: "+file);
					BufferedImage image = D20ImageUtil.loadImage(file);
					D20ImageUtil.writeToFile(file, image, dm.accessFrame(), D20ImageUtil.Format.JPG);
				}
			} catch(Exception e) {
				// Only the id is logged here, not the exception.
				lg.error("Failed to repair: "+id);
			}
		}
	}

}
