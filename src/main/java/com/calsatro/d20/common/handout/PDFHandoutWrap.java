/*
 * Shows PDF bytes inside a JavaFX node. buildNode wraps a PdfDecoderFX in a scroll pane and opens
 * the bytes with it, then sets the pane's centre to an embedded browser region that loads a page
 * from localhost on the given port. Before that page's scripts run, a PdfLoader holding the same
 * bytes is placed on the window as PDFfromJava, and its getData hands them to the page as Base64.
 * When the browser closes, stopBrowser shuts the region down.
 */
package com.calsatro.d20.common.handout;

import com.ralvavia.jfx.node.D20AbstractNodeWrap;
import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.evrenix.jfx.layout.JFXLayout;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.js.JsObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;

import org.apache.logging.log4j.Logger;
import org.jpedal.PdfDecoderFX;

public class PDFHandoutWrap extends D20AbstractNodeWrap<Parent> {
    private static final Logger lg = LoggingManager.getLogger(PDFHandoutWrap.class);

    private final byte[] _data;
    private final PdfDecoderFX _decoder;
    private Group _group;
    private BorderPane _pane;

    private int _pageNum;
    private int _numPages;

    private ChoiceBox<Double> _choiceScale;
    private ComboBox<Integer> _choicePage;
    private Button _buttonUp, _buttonDown;
    private PDFRegion viewer;
    private int _port;

    /**
     * Only stores the bytes and port; no UI exists until buildNode runs.
     */
    public PDFHandoutWrap(final byte[] data, final int port) {
        _data = data;
        _port = port;

        _decoder = new PdfDecoderFX();

        _numPages = 0;
        _pageNum = 0;
    }

    /**
     * Requires buildNode to have run, since viewer is created there.
     */
    public void stopBrowser() {
        viewer.getBrowser().close();
        viewer.close();
        viewer.deactivate();
    }

    @Override
    protected Parent buildNode() {
        _group = new Group(_decoder);

        final ScrollPane scrollPane = new ScrollPane(_group);
        scrollPane.setPannable(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        scrollPane.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(final ObservableValue<? extends Bounds> observable, final Bounds oldBounds,
                                final Bounds newBounds) {
                adjustPagePosition(newBounds);
            }
        });

        // _pane is created before openPDF because the failure path writes an error label into its
        // centre.
        _pane = new BorderPane(scrollPane);
        openPDF();

        viewer = new PDFRegion();

        viewer.getBrowser().on(BrowserClosed.class, event -> stopBrowser());
        _pane.setCenter(viewer.getView());
        return _pane;
    }

    /**
     * Requires _choiceScale to exist and to have a selected item.
     */
    private float peekScale() {
        return _choiceScale.getSelectionModel().getSelectedItem().floatValue();
    }

    /**
     * Returns true on success; on any exception it logs the error, shows a message label and
     * returns false.
     */
    private boolean openPDF() {
        try {
            lg.debug("Decoding...");
            _decoder.openPdfArray(_data);
            lg.debug("Decoded.");
        } catch (Exception e) {
            lg.error("Failed to decode", e);
            _pane.setCenter(new Label("Unable to open PDF"));
            return false;
        }


        return true;
    }

    /**
     * Sets scale and page, decodes, blocks until decoding ends, then applies the parameters again
     * right away and once more later through JFXThread. Page numbers start at 1: Up is disabled on
     * page 1 and Down on the last page.
     */
    private void openPage(final int pageNum) {
        final float scale = peekScale();
        _decoder.setPageParameters(scale, pageNum);
        lg.debug("Page params set");

        final long time = System.currentTimeMillis();
        _decoder.decodePage(pageNum);
        lg.debug("Waiting for decoding...");
        _decoder.waitForDecodingToFinish();

        lg.debug("Finished waiting (" + (System.currentTimeMillis() - time) + "ms).");

        _decoder.setPageParameters(scale, pageNum);
        _pageNum = pageNum;
        _buttonUp.setDisable(_pageNum == 1);
        _buttonDown.setDisable(_pageNum == _decoder.getPageCount());

        JFXThread.runSafeLater(() -> _decoder.setPageParameters(scale, pageNum));
    }

    private void adjustPagePosition(final Bounds nb) {
        // Centres the group horizontally; e.g. a 1000-wide viewport and a 600-wide group give a
        // shift of 200, and a wider group gives 0, keeping its left edge visible.
        double adjustment = nb.getWidth() / 2.0 - _group.getBoundsInLocal().getWidth() / 2.0;
        if (adjustment < 0) {
            adjustment = 0;
        }
        _group.setTranslateX(adjustment);
    }

    public static class PdfLoader {
        byte[] _data;

        public void sendData(final byte[] data) {
            this._data = data;
        }

        /**
         * Messages from the page are ignored.
         */
        public void logMsg(String msg) {
        }

        /**
         * For a ByteArrayInputStream, available() is the full remaining length, so every stored
         * byte is copied and then Base64-encoded. sendData must have been called first.
         */
        public String getData() {
            final ByteArrayInputStream data = new ByteArrayInputStream(_data);
            final int n = data.available();
            final byte[] bytes = new byte[n];
            data.read(bytes, 0, n);
            final String s = new String(bytes, StandardCharsets.UTF_8);

            return Base64.getEncoder().encodeToString(bytes);
        }
    }

    private class PDFRegion extends JxBrowserBasicPanel {

        PDFRegion() {
            clearCache();

            // Registered before loadURL so the first page load already gets the callback; each
            // call adds a new PdfLoader to that frame's window.
            getBrowser().set(InjectJsCallback.class, params -> {
                JsObject window = (JsObject) params.frame().executeJavaScript("window");
                PdfLoader pdfLoader = new PdfLoader();
                pdfLoader.sendData(_data);
                window.putProperty("PDFfromJava", pdfLoader);

                return InjectJsCallback.Response.proceed();
            });

            getBrowser().on(BrowserClosed.class, event -> {
                stopBrowser();
            });


            final String url = "http://localhost:" + _port + "/pdf/web/app.html";
            loadURL(url);
        }

        @Override
        protected void layoutChildren() {
            double width = getWidth(), height = getHeight();
            JFXLayout.layoutInArea(getView(), width, height);
        }
    }
}
