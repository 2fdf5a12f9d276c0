package com.calsatro.res.server;

import java.util.HashMap;

/** Builds a collection of how objects within the categories map to one another when unwrapping the RES entities into their new category arrangement within this ResServer instance via a Map [ category name -> CategoryImportEntities ] */
public class ResWiring extends HashMap<String,CategoryImportEntities>
{
}
