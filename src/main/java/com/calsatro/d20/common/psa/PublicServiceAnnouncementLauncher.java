/*
 * Fetches an announcement page on a background thread and shows it in a modal dialog unless its
 * content hash is already stored as suppressed. launch checks two switches and then starts a
 * worker. The worker picks the address from system properties, reads the page as text, hashes it
 * with MD5 and checks that hash against the memory stored on disk. After the dialog closes, a
 * cleared "show next time" box records the hash. Exceptions inside the worker are caught and
 * logged rather than passed back to launch's caller.
 */
package com.calsatro.d20.common.psa;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.d20.D20;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.SilentException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

public class PublicServiceAnnouncementLauncher {

    private static final String ALT_URL_LOCAL = "newstestlocal";

    private static final String ALT_URL_CUSTOM = "newscustom";

    private static final String ALT_URL = "newstest";

    private static final String ALT_URL_NONE = "newsnone";

    private static final String PSA_URL = "https://psa.example/app-landing-page";

    private static final String PSA_TEST_URL_LOCAL = "newstest.html";

    private static final String PSA_TEST_URL = "https://psa.example/app-landing-page";

    private static final String PSA_NONE = "psanone";


    /**
     * True only when the property is exactly "true" (case-sensitive); an absent property or any
     * other value counts as off.
     */
    private static boolean isOn(String key) {
        return "true".equals(System.getProperty(key));
    }

    /**
     * Chooses the address in a fixed order: suppression first, then a custom URL, then a local
     * test file, then the test URL, else the default. The SilentException is caught by the worker
     * and logged as a plain info line.
     */
    private static URL derivePSAURL() throws MalformedURLException {
        if (isOn(ALT_URL_NONE))
            throw new SilentException("PSA suppressed");

        String custom = System.getProperty(ALT_URL_CUSTOM);
        if (null != custom) {
            // The property value is used verbatim; a malformed value raises MalformedURLException,
            // which the worker logs as a generic failure.
            return new URL(custom);
        }

        if (isOn(ALT_URL_LOCAL))
            return new File(PSA_TEST_URL_LOCAL).toURI().toURL();

        if (isOn(ALT_URL))
            return new URL(PSA_TEST_URL);

        return new URL(PSA_URL);
    }

    public static void launch(final JComponent anchor) {
        // Both early exits happen on the calling thread, before any worker thread exists.
        if (isOn(PSA_NONE))
            return;

        if (D20.isOfflineMode()) {
            return;
        }

        // A local thread class that starts itself from its constructor, so creating it is all
        // launch does; launch returns at once while the fetch runs in the background.
        class Logic extends SafeThread {
            Logic() {
                super(Logic.class.getName());
                start();
            }

            @Override
            protected void safeRun() {
                // Declared outside the try so the catch blocks can log it; it is still null there
                // if derivePSAURL itself threw.
                URL psaURL = null;
                try {
                    psaURL = derivePSAURL();
                    // FYI: Does not currently support gzip'd content
                    CharSequence body = getURLContent(psaURL);
                    String html = body.toString();

                    // The hash identifies the content, not the address, so any change to the page
                    // text gives a new hash that is not yet in memory. getBytes() uses the
                    // platform default charset.
                    String hash = ObjectLibrary.md5Data(html.getBytes());

                    PublicServiceAnnouncementMemory memory = PublicServiceAnnouncementMemory.load();

                    if (memory.isSuppressed(hash)) {
                        System.out.println("supressed");
                        LoggingManager.info(PublicServiceAnnouncementLauncher.class, "This announcement is suppressed");
                        memory.setSuppressed(null);
                        memory.save();
                        return;
                    }

                    String content = html;
                    LoggingManager.debug(PublicServiceAnnouncementLauncher.class, "Content:\n" + content);

                    // Carries the checkbox state from the runnable that builds and shows the
                    // dialog on the Swing thread back to this worker thread.
                    final AtomicBoolean retain = new AtomicBoolean();

                    SwingSafe.runWait(new SafeRunnable(PublicServiceAnnouncementWRP.class.getName()) {
                        @Override
                        public void safeRun() {
                            PublicServiceAnnouncementWRP wrp = new PublicServiceAnnouncementWRP(PSA_URL);
                            wrp.showDialog(anchor);
                            retain.set(wrp.isRetaining());
                        }
                    });

                    // The checkbox starts selected, so the hash is recorded only when the user
                    // clears it before the modal dialog closes.
                    if (!retain.get()) {
                        memory.suppress(hash);
                        memory.save();
                    }
                }
                catch (SilentException se) {
                    LoggingManager.info(PublicServiceAnnouncementLauncher.class, "PSA suppressed");
                }
                catch (UnknownHostException uhe) {
                    LoggingManager.info(PublicServiceAnnouncementLauncher.class, "Network unavailable");
                }
                catch (FileNotFoundException fnfe) {
                    // Raised, for example, when the local test file is missing; the standard HTTP
                    // connection also raises it on a 404 response.
                    LoggingManager.info(PublicServiceAnnouncementLauncher.class, "Missing URL: " + psaURL);
                }
                catch (Exception e) {
                    LoggingManager.warn(PublicServiceAnnouncementLauncher.class, "Failed to getContent from: " + psaURL, e);
                }
            }
        }

        new Logic();
    }

    /**
     * Reads the whole response as text, decoding with the connection's reported content encoding,
     * or ISO-8859-1 when none is reported. Each line gets a trailing '\n', so line endings are
     * normalised and a final newline is added. The reader is closed in finally, even when reading
     * fails.
     */
    public static CharSequence getURLContent(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        String encoding = conn.getContentEncoding();

        if (encoding == null) {
            encoding = "ISO-8859-1";
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), encoding));

        StringBuilder sb = new StringBuilder(16384);
        try {
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }

        } finally {
            br.close();
        }
        return sb;
    }
}
