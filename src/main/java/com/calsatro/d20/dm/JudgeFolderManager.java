/*
 * Resolves the fixed addon plugin folders under a "judge" directory and lists the .enc files under
 * the folder for a content category. Only the rules and srd categories map to folders.
 */
package com.calsatro.d20.dm;

import com.calsatro.common.FileLibrary;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class JudgeFolderManager {
	
	public final static String CATEGORY_RULES = "rules";
	public final static String CATEGORY_CREATURE = "creature";
	public final static String CATEGORY_SRD = "srd";
	
	/**
	 * Resolved against the working directory once, when the class is initialized; later changes to
	 * the working directory do not move it.
	 */
	public final static String JUDGE_ROOT = new File("judge").getAbsolutePath();
	public final static String ADDON_FOLDER = JUDGE_ROOT+File.separator+"addon";
	public final static String RULES_PLUGIN_FOLDER = ADDON_FOLDER+File.separator+CATEGORY_RULES;
	public final static String SRD_PLUGIN_FOLDER = ADDON_FOLDER+File.separator+CATEGORY_SRD;

	/**
	 * Any category other than rules or srd throws, including CATEGORY_CREATURE. A null argument
	 * fails on equals.
	 */
	public static String getPathByContentCategory(String contentCategory) throws Exception {
		if( contentCategory.equals(CATEGORY_RULES) ) {
			return RULES_PLUGIN_FOLDER;
		} else if( contentCategory.equals(CATEGORY_SRD) ) {
			return SRD_PLUGIN_FOLDER;
		} else {
			throw new Exception("Unknown content category "+contentCategory);
		}
	}
	
	public static List<File> locateEncryptedFilesByCategory(String contentCategory) throws Exception {
		String root = getPathByContentCategory(contentCategory);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The suffix test is case-sensitive, so ".ENC" files are not listed.
				if( name.endsWith(".enc") ) return true;
				return false;
			}
		};
		return FileLibrary.getDirectoryContent(new File(root), true, filter );
	}
}
