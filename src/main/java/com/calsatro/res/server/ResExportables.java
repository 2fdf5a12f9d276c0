package com.calsatro.res.server;

import java.util.HashMap;

/** Builds a collection of which RES entities are to be exported via a Map [ category name -> RES IDs ]  */
public class ResExportables extends HashMap<String,CategoryExportEntities>
{
}
