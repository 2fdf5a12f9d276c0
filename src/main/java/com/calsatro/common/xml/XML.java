/*
 * Saves objects to XML with XStream and loads them back from a file, a byte array or a string.
 * Callers pass in an XStream from constructXStream, which has two project converters. Files may be
 * zip archives holding one entry named by XML_DEFAULT_PATH, and byte arrays may be gzipped
 * instead. Each I/O method closes its streams in finally and rethrows the first close failure only
 * when the main work returned normally.
 */
package com.calsatro.common.xml;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.Zipper;
import com.calsatro.common.xml.converter.PropertiesConverter;
import com.calsatro.common.xml.converter.ProxyJavaBeanConverter;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class XML {
    /**
     * Entry name used both when writing and when reading a zipped file, so an archive without it
     * is rejected on read.
     */
    public static final String XML_DEFAULT_PATH = "calsatro.zipped";

    private XML() {
    }

    ;

    /**
     * Each call gives a new instance, and the converters from addDefaultConverters apply only to
     * instances made here.
     */
    public static XStream constructXStream() {
        return addDefaultConverters(new XStream());
    }

    private static XStream addDefaultConverters(XStream xStreamer) {
        ProxyJavaBeanConverter beanProxy = new com.calsatro.common.xml.converter.ProxyJavaBeanConverter(xStreamer.getMapper(), "class");

        // XStream asks converters from the highest priority down, so at -5 this one only handles
        // types that no normal-priority (0) converter accepts.
        xStreamer.registerConverter(beanProxy, -5);

        com.calsatro.common.xml.converter.PropertiesConverter pc = new com.calsatro.common.xml.converter.PropertiesConverter(xStreamer.getMapper());
        // Priority 1 puts this ahead of XStream's own normal-priority converters, so it is asked
        // before them about every type.
        xStreamer.registerConverter(pc, 1);

        return xStreamer;
    }

    public static void toXML(XStream xStreamer, Object obj, File file) throws IOException {
        toXML(xStreamer, obj, file, false);
    }

    public static void toXML(XStream xStreamer, Object obj, File file, boolean zipArchive) throws IOException {
        FileLibrary.ensurePathExists(file);

        Writer writer = null;
        IOException errClosing = null;
        com.calsatro.common.util.Zipper zipper = null;
        // Set only after serialization returns; finally uses it to tell a finished file from a
        // partial one.
        boolean complete = false;

        try {
            if (zipArchive) {
                zipper = new com.calsatro.common.util.Zipper(file);
                writer = new OutputStreamWriter(zipper.outputStreamFor(XML_DEFAULT_PATH));
            } else {
                writer = new FileWriter(file);
            }

            xStreamer.toXML(obj, writer);

            complete = true;
        } finally {
            // The writer closes before the zipper so its buffered characters reach the entry
            // before the archive is finished; if both fail, the writer's error is kept.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException ioe) {
                    errClosing = ioe;
                }
            if (zipper != null)
                try {
                    zipper.close();
                } catch (IOException ioe) {
                    if (errClosing == null)
                        errClosing = ioe;
                }
            if (!complete)
                // This file is not in a complete state so remove it as it will be corrupt
                file.delete();
        }

        // Reached only when nothing was thrown above, so a close failure surfaces only after a
        // completed write.
        if (errClosing != null)
            throw errClosing;
    }

    /**
     * Returns the XML as bytes, gzipped when gZipData is set; fromXML(XStream, byte[], boolean)
     * reads them back with the same flag.
     */
    public static byte[] toXML(XStream xStreamer, Object obj, boolean gZipData) throws IOException {
        ByteArrayOutputStream baos = null;
        OutputStreamWriter osw = null;
        IOException errClosing = null;
        try {
            baos = new ByteArrayOutputStream(4096);

            if (gZipData)
                osw = new OutputStreamWriter(new GZIPOutputStream(baos));
            else
                osw = new OutputStreamWriter(baos);
            xStreamer.toXML(obj, osw);
        } finally {
            // Closing flushes the writer and, for gzip, writes the trailer, so toByteArray must
            // come after this.
            if (osw != null)
                try {
                    osw.close();
                } catch (IOException ioe) {
                    errClosing = ioe;
                }
        }

        if (errClosing != null)
            throw errClosing;

        return baos.toByteArray();
    }

    /**
     * Points the XStream at the given loader so classes named in the XML resolve through it;
     * finally restores the earlier loader even if parsing throws.
     */
    public static Object fromXML(XStream xStreamer, String xml, ClassLoader loader) {
        ClassLoader prevCL = xStreamer.getClassLoader();
        try {
            xStreamer.setClassLoader(loader);
            return xStreamer.fromXML(xml);
        } finally {
            xStreamer.setClassLoader(prevCL);
        }
    }

    public static Object fromXML(XStream xStreamer, File file) throws IOException {
        Reader reader = null;
        IOException errClosing = null;
        com.calsatro.common.util.Zipper zipper = null;

        Object rtn = null;
        try {
            // A zipped file must hold the XML_DEFAULT_PATH entry that toXML writes; any other
            // archive fails with an IOException, and finally still closes the zipper.
            if (FileLibrary.isFileZipped(file)) {
                zipper = new com.calsatro.common.util.Zipper(file);
                if (!zipper.entryExists(XML_DEFAULT_PATH))
                    throw new IOException("Unsupported zip archive file: " + file.getAbsolutePath());

                String archivePath = XML_DEFAULT_PATH;
                reader = new InputStreamReader(zipper.inputStreamFor(archivePath));
            } else
                reader = new FileReader(file);

            rtn = xStreamer.fromXML(reader);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ioe) {
                    errClosing = ioe;
                }
            if (zipper != null)
                try {
                    zipper.close();
                } catch (IOException ioe) {
                    if (errClosing == null)
                        errClosing = ioe;
                }
        }

        if (errClosing != null)
            throw errClosing;

        return rtn;
    }

    /**
     * gZipped must match how the bytes were written: with the flag set, plain bytes fail the gzip
     * header check and throw an IOException.
     */
    public static Object fromXML(XStream xStreamer, byte[] data, boolean gZipped) throws IOException {
        InputStreamReader isr = null;
        IOException errClosing = null;
        Object rtn = null;

        try {
            if (gZipped)
                isr = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(data)));
            else
                isr = new InputStreamReader(new ByteArrayInputStream(data));

            rtn = xStreamer.fromXML(isr);
        } finally {
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException ioe) {
                    errClosing = ioe;
                }
        }

        if (errClosing != null)
            throw errClosing;

        return rtn;
    }
}
