package com.ralvavia.temp_extraction.plugin.feature.service.xml;

import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

/**
 * This is a representation of XMLExportable instance. Every tiem you need to export extract or save or do anything
 * except usage of instance with XML framework that instance is not XMLExportable - use this import to import and export
 * expected object.
 */
public interface XMLExporter<T> {

    /**
     * Reads one object of type T from the file. Any read failure reaches the caller as
     * UserVisibleException.
     */
    T importFromXML(File location) throws UserVisibleException;

    /**
     * Writes behavior to location. Any failure reaches the caller as UserVisibleException.
     */
    void exportToXML(T behavior, File location) throws UserVisibleException;
}
