/*
 * Assembles one HTML page from a zip archive whose entries row1.html, row2.html and so on are read
 * in index order and concatenated between <html><body> and </body></html>. load discards any
 * earlier result, and accessHTML returns null until a load succeeds.
 */
package com.calsatro.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class HTMLBundleWithTextInjector {
    private final ArrayList<String> _rows;
    private String _html;

    public HTMLBundleWithTextInjector()
    {
        _rows = new ArrayList<>();
    }

    public void load( File zip )
    {
        // Clearing first means that a missing file, or an archive with no row1.html, leaves
        // accessHTML returning null rather than an earlier page.
        _html = null;
        _rows.clear();

        if( !zip.isFile() )
        {
            return;
        }

        _rows.add("<html><body>");
        // The loop has no bound; it ends only on a ZipException or on an archive that cannot be
        // opened.
        for(int rowIndex=1;true;rowIndex++)
        {
            try
            {
                // Bytes are decoded with the platform default charset.
                String row = new String( FileLibrary.ZipUtil.extractFileBytesFromArchive( zip, "row" + rowIndex + ".html" ) );
                _rows.add( row );
            }
            catch( ZipException ze )
            {
                LoggingManager.debug( HTMLBundleWithTextInjector.class, "Row: " + rowIndex, ze );
                // A ZipException is read as the end of the row sequence; at row 1 it means there
                // are no rows, so no page is built.
                if( rowIndex==1 )
                    return;
                else
                {
                    _rows.add("</body></html>");
                    _html = compile( _rows );
                }
                break;
            }
            catch( Exception e )
            {
                // Any other failure skips that row and moves on to the next index, unless the
                // archive itself cannot be opened, which ends the scan with _html left null.
                LoggingManager.warn( HTMLBundleWithTextInjector.class, "Bad row: " + rowIndex, e );
                if( !isOpenableArchive( zip ) )
                    return;
            }
        }
    }
    

    private static boolean isOpenableArchive( File zip )
    {
        try( ZipFile archive = new ZipFile( zip ) )
        {
            return true;
        }
        catch( IOException e )
        {
            return false;
        }
    }

    private static String compile(List<String> rows) {
        StringBuilder html = new StringBuilder();
        for (String row : rows) {
            html.append(row);
        }

        return new String(html);
    }

    public String accessHTML()
    {
        return _html;
    }
}
