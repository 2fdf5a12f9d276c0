/*
 * Contract for resolving a lookup key to a string, with Optional allowing for no result.
 */
package com.calsatro.d20.common.roller;

import java.util.Optional;

public interface DieRollLookup {

	Optional<String> lookup(String key);

}
