package com.sengent.common.util;

import java.io.File;
import java.io.IOException;

/**
 * The com.sengent name of {@link com.calsatro.common.util.Zipper}.
 */
public class Zipper extends com.calsatro.common.util.Zipper {

	public Zipper(File archiveFile) throws IOException {
		super(archiveFile);
	}
}
