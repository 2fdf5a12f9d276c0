/*
 * Gives the program's JavaFX controls a shared look. It loads the style sheet, installs scenes
 * into Swing JFXPanels, and offers factories grouped by control kind in nested classes. Each
 * factory creates a control, tags it with d20-prefixed style classes through style, and sets the
 * few properties the sheet cannot. Icons are PNG files under the image folder, loaded by graphic,
 * and every factory that wants one falls back to a plain control when the file is missing.
 */
package com.calsatro.d20;

import com.evrenix.jfx.JFXCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.Logger;

/**
 * The JavaFX look of the program: the style sheet res/css/d20.css and the controls styled by its
 * classes. The class cannot be instantiated.
 */
public class JFXLAF {
    private static final Logger lg = LoggingManager.getLogger(JFXLAF.class);

    private JFXLAF() {
    }

    /**
     * Resolved once, when the class loads, from the resource folder that D20LF.Pth.res() names.
     */
    private static final String CSS = D20LF.Pth.res() + "css/d20.css";

    /**
     * The program's style sheets, in the order they apply.
     */
    public static List<URL> peekCSS() {
        try {
            // The path becomes a file URL, the form that JavaFX style sheet lists accept; the
            // single sheet is returned in a read-only list.
            return Collections.singletonList(new File(CSS).toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Bad style sheet path: " + CSS, e);
        }
    }

    public static void loadCSS(Scene scene) {
        JFXCommon.loadCSS(scene, peekCSS());
    }

    /**
     * Builds the content on the JavaFX thread and shows it, styled, in the panel.
     */
    public static void pokeScene(final JFXPanel panel, final Supplier<? extends Parent> content) {
        // JavaFX scenes must be built on the JavaFX application thread, so the content supplier
        // runs there later. This method returns before the scene exists.
        Platform.runLater(() -> {
            try {
                final Scene scene = new Scene(content.get());
                loadCSS(scene);
                panel.setScene(scene);
            } catch (Exception e) {
                // A failing supplier is only logged, and the panel keeps its previous scene, if it
                // had one.
                lg.error("Failed to build the scene", e);
            }
        });
    }

    /**
     * Same as {@link #pokeScene}, on a see-through scene and panel.
     */
    public static void pokeTransparentScene(final JFXPanel panel, final Supplier<? extends Parent> content) {
        // The Swing side of the panel is made see-through on the calling thread; the JavaFX side
        // follows on the JavaFX thread.
        panel.setOpaque(false);
        panel.setBackground(new java.awt.Color(0, 0, 0, 0));
        Platform.runLater(() -> {
            try {
                final Parent root = content.get();
                // The inline style overrides any background the style sheet gives the root, so
                // only the content itself is drawn.
                root.setStyle("-fx-background-color: transparent;");
                final Scene scene = new Scene(root, Color.TRANSPARENT);
                loadCSS(scene);
                panel.setScene(scene);
            } catch (Exception e) {
                lg.error("Failed to build the transparent scene", e);
            }
        });
    }

    private static <N extends Node> N style(N node, String... styleClasses) {
        // Returns the node typed as it was passed in, so a factory can create, style and return a
        // control in one expression.
        return JFXCommon.style(node, styleClasses);
    }

    /**
     * The image res/img/jfx/NAME.png, or null when there is none.
     */
    private static ImageView graphic(String name) {
        final File file = new File(D20LF.Pth.img() + "jfx/" + name + ".png");
        // Checked before loading, so a missing icon gives null rather than an Image in an error
        // state.
        if (!file.isFile())
            return null;
        return new ImageView(new Image(file.toURI().toString()));
    }

    public static class Bttn {
        public static Button normal() {
            return style(new Button(), "d20-button");
        }

        /**
         * A button in the named style, with res/img/jfx/STYLE.png as its graphic when it exists.
         */
        public static Button icon(String style) {
            // Carries both the shared class and a per-style class. For example, icon("ok") gives
            // d20-button and d20-button-ok and looks for jfx/ok.png.
            final Button button = style(new Button(), "d20-button", "d20-button-" + style);
            final ImageView graphic = graphic(style);
            if (null != graphic)
                button.setGraphic(graphic);
            return button;
        }

        /**
         * Only the graphic remains: no background, border or padding.
         */
        public static Button undecorate(Button button) {
            // An inline style takes precedence over the style sheet's d20-button rules, so the
            // decoration is removed whatever the sheet sets.
            button.setStyle("-fx-background-color: transparent; -fx-border-color: transparent; -fx-padding: 0;");
            return button;
        }

        public static class Sty {
            public static Button ok() {
                return icon("ok");
            }

            public static Button folder() {
                return icon("folder");
            }
        }
    }

    public static class Lbl {
        public static class Sty {
            public static Label sectionHeader(String text) {
                return style(new Label(text), "d20-section-header");
            }

            public static Label boldHeader(String text) {
                return style(new Label(text), "d20-bold-header");
            }

            public static Label chooserEmpty(String text) {
                return style(new Label(text), "d20-chooser-empty");
            }
        }
    }

    public static class ImgLabel {
        public static Label search() {
            final Label label = style(new Label(), "d20-search-label");
            final ImageView graphic = graphic("search");
            // Without the search image the label shows the word Search instead, so it is never
            // blank.
            if (null != graphic)
                label.setGraphic(graphic);
            else
                label.setText("Search");
            return label;
        }
    }

    public static class Check {
        public static CheckBox labeled(String text) {
            return style(new CheckBox(text), "d20-check");
        }

        /**
         * A check box without text, drawn with the style's check images.
         */
        public static CheckBox defaultImages() {
            return style(new CheckBox(), "d20-check", "d20-check-images");
        }
    }

    public static class Combo {
        public static <T> ComboBox<T> defaultStyle() {
            final ComboBox<T> combo = style(new ComboBox<T>(), "d20-combo");
            // Lifts the default maximum width so the combo can grow to fill its layout cell.
            combo.setMaxWidth(Double.MAX_VALUE);
            return combo;
        }
    }

    public static class TxtField {
        public static TextField defaultStyle() {
            return style(new TextField(), "d20-text-field");
        }
    }

    public static class NumberField {
        public static <N extends Node> N styleExisting(N field, String style) {
            // Follows the same pattern as icon: a shared number field class plus one per style, so
            // "int" would add d20-number-field-int.
            return JFXLAF.style(field, "d20-number-field", "d20-number-field-" + style);
        }
    }

    public static class ListViews {
        public static <T> ListView<T> defaultStyle(ListView<T> list) {
            return style(list, "d20-list");
        }
    }

    public static class Tabs {
        public static TabPane defaultStyle() {
            final TabPane tabs = style(new TabPane(), "d20-tabs");
            // Tabs made here carry no close buttons, so users cannot close them.
            tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
            return tabs;
        }
    }

    public static class Pn {
        public static BorderPane borderPane() {
            return style(new BorderPane(), "d20-pane");
        }

        /**
         * The buttons in a right-aligned row.
         */
        public static FlowPane buttonStrip(Button... buttons) {
            // Leaves four pixels between buttons, both across and between rows; a narrow strip
            // wraps its buttons onto more rows.
            final FlowPane strip = style(new FlowPane(4, 4), "d20-button-strip");
            strip.setAlignment(Pos.CENTER_RIGHT);
            strip.setPadding(new Insets(4));
            strip.getChildren().addAll(buttons);
            return strip;
        }

        public static class Grd {
            public static GridPane normal() {
                final GridPane grid = style(new GridPane(), "d20-grid");
                grid.setHgap(4);
                grid.setVgap(4);
                return grid;
            }

            public static GridPane defaultPadding() {
                // Builds on normal, so both grids share the gaps and the style class; only the
                // outer padding of 8 differs.
                final GridPane grid = normal();
                grid.setPadding(new Insets(8));
                return grid;
            }
        }
    }
}
