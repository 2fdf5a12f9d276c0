/*
 * Reads and writes objects of type T through the XML utility, turning any failure into a
 * UserVisibleException so callers handle one error type.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.xml;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.XML;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;

public class CommonXMLExporter<T> implements XMLExporter<T> {

    @SuppressWarnings("unchecked")
    public T importFromXML(File location) throws UserVisibleException {
        try{
            // The cast is unchecked, so a file holding another type fails only later, with a
            // ClassCastException where the caller uses the result as T.
            return (T)XML.fromXML(location);

        } catch(XMLException | IOException e){
            throw new UserVisibleException(e.getMessage()+ ": "+e.getMessage(),e);
        }
    }

    public void exportToXML(T behavior, File location) throws UserVisibleException {
        try{
            XML.toXML(behavior, location);
        }catch(Exception e){
            String msg= "Unable to export object";

            // The failure is logged with its cause before the rethrow.
            LoggingManager.warn(CommonXMLExporter.class, msg, e);

            throw new UserVisibleException(msg+": "+e.getMessage(), e );
        }
    }
}
