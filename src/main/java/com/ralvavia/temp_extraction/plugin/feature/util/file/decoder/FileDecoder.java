/*
 * Contract each rules-file codec keeps: locate its file, convert lines to objects and back, and
 * return the lines that survive archiving.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.List;

public interface FileDecoder<T> {
    File getFile(DM dm);

    List<T> decode(List<String> fileContent);

    List<String> encode(List<T> objects);

    List<String> archive(List<String> original, List<T> selected);
}
