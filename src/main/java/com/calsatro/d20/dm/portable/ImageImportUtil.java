/*
 * Places an imported image file under a category directory of the resource location and registers
 * it with the resource server to get its short ID. A caller builds one instance per import and
 * calls resolve to choose the target file. It then writes or copies the image into that file and
 * calls importCategoryImage, which rescans the category and looks the file up by its key.
 * findExisting can be called instead to reuse an identical stored image, matched by MD5 of
 * content.
 */
package com.calsatro.d20.dm.portable;

import com.ralvavia.plugin.api.ImageImportService;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.res.server.RESServer;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

public class ImageImportUtil {

    private final ImageImportService _svc;
    private final String _category;
    private final String _filename;
    private final String _extension;
    private final String _basePath;
    /**
     * Subdirectory inside the category directory, possibly empty. It is joined to _basePath for
     * the target directory and used as the prefix of file keys.
     */
    private final String _path;

    /**
     * Null until resolve runs; getFile, getFilenameKey, copy, writeToFile and importCategoryImage
     * all rely on it.
     */
    private File _file;

    public ImageImportUtil(final ImageImportService svc, final String category, final String filename, final String path, final String extension) {
        _svc = svc;
        _category = category;
        _filename = filename;
        _path = path;
        _extension = extension;
        // Computed once from the service's RES location, so a later change of that location does
        // not affect this instance.
        _basePath = basePath();
    }

    //Writes the a temp file and compares the checksums to see if a duplicate image exits, 
    //Note: filename doesn't matter here since duplication is content related, not name.
    public short findExisting(final Image img, final JComponent imageObs, final D20ImageUtil.Format format) {
        // Encodes the image in the target format first, so only stored files byte-identical to
        // that encoding match. Returns the resource ID of the first match when the service is a
        // RESServer. Returns 0 when no file matches, when the server is another type, or when any
        // step throws.
        try {
            final File file = File.createTempFile("d20Pro_temp_import_img", ".tmp");//name doesn't matter for matching
            D20ImageUtil.writeToFile(file, img, imageObs, format);

            final String md5 = FileLibrary.md5File(file);

            //scan files in the category directory for checksum matches
            final File dir = new File(_basePath + _path);
            List<File> files = FileLibrary.getDirectoryContent(dir, false, null);
            for (final File f : files) {
                final String md5f = FileLibrary.md5File(f);
                if (md5.equals(md5f)) {
                    LoggingManager.info(ImageImportUtil.class, "Found matching file: " + f.getAbsolutePath());
                    final String filenameKey = getFilenameKey(f);
                    if (_svc.accessRES() instanceof RESServer) {
                        return ((RESServer) _svc.accessRES()).getID(_category, filenameKey);
                    }
                    return 0;
                }
            }
        } catch (Exception e) {
            LoggingManager.warn(ImageImportUtil.class, "Failed to findExisting", e);
        }

        return 0;
    }

    private String basePath() {
        return peekBasePath(_svc, _category);
    }

    /**
     * returns path to resources/../[category]/
     */
    public static String peekBasePath(final ImageImportService svc, final String category) {
        // A location "/res" and category "ctr" give "/res/ctr/". The result always ends in a
        // slash, so a sub-path can be appended directly.
        return svc.getRESLocation().getPath() + '/' + category + '/';
    }


    /**
     * Tries name plus extension first, then the name with a counter (name1, name2, ...) before the
     * extension, for up to 5000 attempts. It returns the first candidate that does not exist yet.
     * With useCounter false, an existing file instead prompts the user to overwrite. Any failure
     * in the loop, a declined overwrite included, is rethrown as a UserVisibleException "Failed
     * resolve file".
     */
    public static File findAvailableFile(String name, final String extension, final String path) throws UserVisibleException {

        int counter = 0;
        boolean useCounter = false;
        while (counter < 5000) {
            String safeName = FileLibrary.encodeIllegalCharacters(name);

            StringBuilder filename = new StringBuilder(safeName);
            if (counter != 0) {
                filename.append(counter);
            }
            counter++;
            filename.append(extension);

            final File file = new File(path, filename.toString());
            try {
                FileLibrary.ensurePathExists(file);//will create parent dirs to file, including any directories listed in the filename pathname
                if (!file.exists())
                    return file;

                if (useCounter)
                    continue;

                final boolean yes = D20LF.Dlg.showConfirmation(Rules.getInstance().getAbstractApp().accessFrame(), "A file with the specified filename already exists, do you wish to overwrite the current file with this one?");
                if (!yes)
                    throw new UserVisibleException("Requested action canceled. Rename and try again.");
                return file;
            } catch (Exception e) {
                final String msg = "Failed resolve file";
                throw new UserVisibleException(msg, e);
            }
        }

        throw new UserVisibleException("Clean out " + path + " and try again");
    }

    /**
     * Resolves the file to use for import.
     *
     * @throws UserVisibleException
     */
    public void resolve() throws UserVisibleException {
        _file = findAvailableFile(_filename, _extension, _basePath + _path);
    }

    /**
     * A method to resolve the correct filename key given a base path (Category path) and
     * a file that may live with in it
     */
    public static String peekFilenameKey(final File file, final String path) {
        // A file "orc.png" with path "tokens" gives "tokens/orc.png"; an empty path gives just
        // "orc.png".
        if (path.length() == 0)
            return file.getName();

        return path + "/" + file.getName();
    }

    private String getFilenameKey(final File file) {
        return peekFilenameKey(file, _path);
    }

    public String getFilenameKey() {
        return getFilenameKey(_file);
    }

    public File getFile() {
        return _file;
    }

    /**
     * Rescans the category so that a newly written file is known, notifies the service, then looks
     * up the ID by key. Any failure is wrapped with its cause attached. Requires accessRES to
     * return a RESServer.
     */
    public static short importCategoryImage(final ImageImportService svc, final String category, String filenameKey) throws UserVisibleException {
        RESServer res = (RESServer) svc.accessRES();
        try {
            res.scanForChanges(category);

            svc.recognizeResourceRefresh();
            return res.getID(category, filenameKey);
        } catch (Exception e) {
            final String msg = "Failed to import " + category + " image";
            throw new UserVisibleException(msg, e);
        }
    }

    /**
     * performs a scan for changes and link the resource to a server global model
     *
     * @throws UserVisibleException
     */
    public short importCategoryImage() throws UserVisibleException {
        // Follows the same sequence as the static form, with this instance's category and resolved
        // key. A failure is logged and its message folded into the new exception's text instead of
        // being attached. The cast sits before the try, so a non-RESServer surfaces as
        // ClassCastException.
        RESServer res = (RESServer) _svc.accessRES();
        try {
            res.scanForChanges(_category);

            _svc.recognizeResourceRefresh();
            return res.getID(_category, getFilenameKey());
        } catch (Exception e) {
            final String msg = "Failed to import " + _category + " image";
            LoggingManager.warn(ImageImportUtil.class, msg, e);
            throw new UserVisibleException(msg + ": " + e.getMessage());
        }
    }

    public void copy(final File originalFile) throws UserVisibleException {
        try {
            // Overwrites whatever _file holds. IO failures are logged and rethrown with the cause
            // attached.
            FileLibrary.copyFile(originalFile, _file);
        } catch (IOException ioe) {
            final String msg = "Failed to copy";
            LoggingManager.warn(ImageImportUtil.class, msg, ioe);
            throw new UserVisibleException(msg + ": " + ioe.getMessage(), ioe);
        }
    }

    /**
     * Writes out file based on image an format
     *
     * @throws UserVisibleException
     */
    public void writeToFile(final Image image, final JComponent imageObs, final D20ImageUtil.Format format) throws UserVisibleException {
        D20ImageUtil.writeToFile(_file, image, imageObs, format);
    }

}
