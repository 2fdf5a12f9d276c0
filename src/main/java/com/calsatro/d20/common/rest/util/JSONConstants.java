/*
 * Property names used when building creature JSON; basicCreatureInfoFields gathers the name and
 * description keys into a fixed-size list.
 */
package com.calsatro.d20.common.rest.util;

import java.util.Arrays;
import java.util.List;

public interface JSONConstants {

	String DATA_MAP_PROPERTY_NAME = "data";
	String TIMESTAMP_PROPERTY_NAME = "lastupdate";

	String IMAGE_LINK = "imageLink";
	String NAME = "name";
	String DESCRIPTION = "description";

	List<String> basicCreatureInfoFields = Arrays.asList(NAME, DESCRIPTION);

}
