/*
 * Wraps a PDF byte array as a JavaFX node. buildNode lays out a scroll pane holding the decoder in
 * a Group, plus a toolbar with two stepping buttons, an editable page box and a scale choice, and
 * then decodes the document. Every page change flows through the page box: the buttons select an
 * index, the box's action handler calls openPage, and openPage decodes synchronously and records
 * _pageNum, which the buttons and the scale handler read. If decoding fails, the center shows a
 * message and the toolbar is disabled. A viewport listener keeps the page horizontally centered
 * when the view is wider than the page.
 */
package com.calsatro.d20.common.handout;

import com.ralvavia.jfx.node.D20AbstractNodeWrap;
import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.layout.JFXLayout;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.util.StringConverter;

import org.apache.logging.log4j.Logger;
import org.jpedal.PdfDecoderFX;
import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.OpenViewerFX;

/**
 * Renders a PDF with PdfDecoderFX inside a pannable scroll pane. Page navigation and scale
 * controls sit above it.
 */
public class PdfDecoderHandoutWrap extends D20AbstractNodeWrap<Parent> {
    private static final Logger lg = LoggingManager.getLogger(PDFHandoutWrap.class);

    /**
     * Kept for openPDF, which hands the whole array to the decoder when the node is built.
     */
    private final byte[] _data;
    private final PdfDecoderFX _decoder;
    private Group _group;
    private BorderPane _pane;

    /**
     * _pageNum is the 1-based page last opened and _numPages the document's page count; both stay
     * 0 until openPDF succeeds.
     */
    private int _pageNum;
    private int _numPages;

    private ChoiceBox<Double> _choiceScale;
    private ComboBox<Integer> _choicePage;
    private Button _buttonUp, _buttonDown;

    public PdfDecoderHandoutWrap(final byte[] data) {
        _data = data;

        _decoder = new PdfDecoderFX();

        _numPages = 0;
        _pageNum = 0;
    }

    @Override
    protected Parent buildNode() {
        // The Group gives adjustPagePosition a node whose width it measures and which it shifts
        // sideways.
        _group = new Group(_decoder);

        final ScrollPane scrollPane = new ScrollPane(_group);
        // Pannable lets the page be dragged with the mouse as well as scrolled.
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

        _buttonUp = new Button("<");
        _buttonUp.setTooltip(new Tooltip("Page Down"));
        _buttonUp.setOnAction(event -> {
            // _pageNum is 1-based but selection indices are 0-based, so page p sits at index p-1.
            // The previous page is index _pageNum-2; e.g. page 3 selects index 1, which is page 2.
            if (_pageNum > 1) {
                _choicePage.getSelectionModel().select(_pageNum - 2);
            }
        });

        _choicePage = new ComboBox<>();
        // Editable, so a typed number goes through the converter below and is then opened by the
        // page box's action handler.
        _choicePage.setEditable(true);
        _choicePage.setConverter(new StringConverter<Integer>() {
            @Override
            public String toString(final Integer object) {
                // An empty selection shows as blank text.
                return null != object ? object.toString() : "";
            }

            @Override
            public Integer fromString(final String string) {
                // Typed pages are clamped into 1.._numPages, e.g. "0" becomes 1 and "99" with 12
                // pages becomes 12. Non-numeric input falls back to 1.
                try {
                    int page = Integer.parseInt(string);
                    if (page < 1) {
                        page = 1;
                    }
                    if (page > _numPages) {
                        page = _numPages;
                    }

                    return page;
                } catch (final Exception e) {
                    lg.warn("Ignoring invalid input: " + string);
                    return 1;
                }
            }
        });
        _choicePage.setMaxWidth(70);

        _buttonDown = new Button(">");
        _buttonDown.setTooltip(new Tooltip("Page Up"));
        _buttonDown.setOnAction(event -> {
            if (_pageNum < _numPages) {
                // Index _pageNum holds page _pageNum+1.
                _choicePage.getSelectionModel().select(_pageNum);
            }
        });

        _choiceScale = new ChoiceBox<>();
        final ObservableList<Double> scaleItems = _choiceScale.getItems();
        // Gives 20 steps from 0.25 to 5.0. Quarters are exact in binary, so the loop reaches 5.0
        // exactly and select(1.00) matches an item.
        for (double s = 0.25; s <= 5; s += 0.25) {
            scaleItems.add(s);
        }
        // Must be selected before openPDF, because openPage reads the scale through peekScale.
        _choiceScale.getSelectionModel().select(1.00);

        // Re-applies the new scale to the current page and resizes the decoder node.
        _choiceScale.setOnAction(event -> {
            final float scale = peekScale();

            _decoder.setPageParameters(scale, _pageNum);
            _decoder.autosize();
        });

        final FlowPane controls = JFXCommon.style(new FlowPane(_buttonUp, _choicePage, _buttonDown, new Label(" Scale: "),
                _choiceScale), "pane-pdf-controls");

        _pane = new BorderPane(scrollPane);
        _pane.setTop(controls);

        // Runs only after the controls exist, since it fills _choicePage and openPage toggles both
        // buttons. On failure the controls are disabled.
        final boolean success = openPDF();
        if (!success) {
            controls.setDisable(true);
        }

        return _pane;
    }

    private float peekScale() {
        return _choiceScale.getSelectionModel().getSelectedItem().floatValue();
    }

    private boolean openPDF() {
        try {
            lg.debug("Decoding...");
            // Any exception from the decoder, such as one from a malformed document, is caught
            // below and turns into a false result.
            _decoder.openPdfArray(_data);
            lg.debug("Decoded.");
        } catch (final Exception e) {
            lg.error("Failed to decode", e);
            // _pane already exists because buildNode creates it before calling openPDF, so this
            // message replaces the scroll pane.
            _pane.setCenter(new Label("Unable to open PDF"));
            return false;
        }
        // The page box is filled with 1.._numPages; e.g. 12 pages give items 1 to 12 at indices 0
        // to 11.
        _numPages = _decoder.getPageCount();
        lg.debug("Number of pages: " + _numPages);

        final List<Integer> pages = new ArrayList<>(_numPages);
        for (int p = 1; p <= _numPages; p++) {
            pages.add(p);
        }
        _choicePage.getItems().setAll(pages);
        // Selected before the action handler is installed, so this selection does not open a page.
        // Page 1 is opened explicitly below.
        _choicePage.getSelectionModel().selectFirst();
        // From here on every selection change, including the stepping buttons' select calls,
        // decodes the chosen page.
        _choicePage.setOnAction(event -> openPage(_choicePage.getSelectionModel().getSelectedItem()));

        openPage(1);

        return true;
    }

    private void openPage(final int pageNum) {
        final float scale = peekScale();
        // Scale and page number are set before decodePage, and set again after decoding has
        // finished.
        _decoder.setPageParameters(scale, pageNum);
        lg.debug("Page params set");

        final long time = System.currentTimeMillis();
        _decoder.decodePage(pageNum);
        lg.debug("Waiting for decoding...");
        // Blocks until the page is decoded, so openPage does not return early.
        _decoder.waitForDecodingToFinish();

        lg.debug("Finished waiting (" + (System.currentTimeMillis() - time) + "ms).");

        _decoder.setPageParameters(scale, pageNum);
        // _pageNum changes only after a page has decoded, so if decodePage throws, the buttons
        // still step from the old page.
        _pageNum = pageNum;
        // A one-page document disables both buttons.
        _buttonUp.setDisable(_pageNum == 1);
        _buttonDown.setDisable(_pageNum == _decoder.getPageCount());

        JFXThread.runSafeLater(() -> _decoder.setPageParameters(scale, pageNum));
    }

    private void adjustPagePosition(final Bounds nb) {
        // Half the spare width shifts the page right, e.g. an 800-wide viewport and a 600-wide
        // page give 100. A page wider than the viewport gets 0, so its left edge stays at the
        // scroll origin.
        double adjustment = nb.getWidth() / 2.0 - _group.getBoundsInLocal().getWidth() / 2.0;
        if (adjustment < 0) {
            adjustment = 0;
        }
        _group.setTranslateX(adjustment);
    }

    private class PDFRegion extends BorderPane {
        private final OpenViewerFX _viewer = new OpenViewerFX(this, null);

        PDFRegion() {
            _viewer.setupViewer();

            JFXThread.runSafeLater(() -> {
                try {
                    _viewer.executeCommand(Commands.OPENFILE, new Object[]{new FileInputStream("C:/Users/player/Desktop/Divide and Conquer.pdf")});
                } catch (final Exception e) {
                    lg.error("nut", e);
                }
            });
        }

        @Override
        protected void layoutChildren() {
            double width = getWidth(), height = getHeight();
            JFXLayout.layoutInArea(_viewer.getRoot(), width, height);
        }
    }
}
