/*
 * Popup window that shows HTML content in a WebView, optionally with an image above or to the left
 * of it, plus an OK button that closes the window. Constructors and setters only record settings.
 * The stage itself is created in build, which show and showdAndWait call, so width, height, title
 * and owner must be set before showing. Each show builds a fresh Stage and Scene.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import com.evrenix.jfx.JFXCommon;
import com.calsatro.d20.JFXLAF;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class WebViewWindow {

    protected Stage stage;
    protected Integer width = 400;
    protected Integer height = 250;
    private Button ok;

    /**
     * Created with the object, so getWebView can be used before the window is shown.
     */
    private WebView content = new WebView();
    private Window owner;
    private String title;

    private ImageView imageView;
    private boolean top;

    /**
     * Chains to the no-argument constructor, so no content is loaded; content can be supplied
     * through getWebView.
     */
    public WebViewWindow(Window owner) {
        this();
        this.owner = owner;

    }

    public WebViewWindow(String text) {
        this.content.getEngine().loadContent(text);
        this.content.setContextMenuEnabled(true);

    }

    public WebViewWindow(String text, Image image) {
        this(text);
        if (image != null) {
            initImageView(image);
        }
        top = false;
    }


    /**
     * With top true the image goes above the content; with false it goes to the left.
     */
    public WebViewWindow(String text, Image image, Boolean top) {
        this(text);
        if (image != null) {
            initImageView(image);
        }
        this.top = top;
    }

    private void initImageView(Image image) {
        this.imageView = new ImageView(image);
        this.imageView.minHeight(50d);
        this.imageView.maxHeight(100d);
    }

    public WebViewWindow() {

    }

    public WebView getWebView() {
        return content;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Window getOwner() {
        return this.owner;
    }

    public void setOwner(Window owner) {
        this.owner = owner;
    }

    /**
     * Blocks until the window is closed.
     */
    public void showdAndWait() {
        build();
        this.stage.showAndWait();
    }
    public void show()
    {
        build();
        this.stage.show();
    }

    private void build() {
        // A new stage replaces any earlier one, so getStage returns the one from the latest show.
        stage = new Stage();

        stage.setAlwaysOnTop(true);

        // The window is modal only when an owner exists; without one it is independent but still
        // kept on top.
        if (owner != null) {
            stage.initOwner(owner);
            stage.initModality(Modality.APPLICATION_MODAL);
        }
        ok = JFXLAF.Bttn.Sty.ok();
        ok.setText("      ");
        ok.setMinWidth(15);
        ok.setOnAction(event -> {
            stage.close();
        });

        BorderPane pane = JFXLAF.Pn.borderPane();
        FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(ok);
        // With no image, imageView is null and the chosen region stays empty.
        if(top)
        {
            pane.setTop(imageView);
        }
        else
        {
            pane.setLeft(imageView);
        }

        pane.setCenter(this.content);
        pane.setBottom(buttonsPane);

        // Width and height are read here, so setters called after a show take effect only on the
        // next show.
        Scene scene = new Scene(pane, this.width, this.height);


        // Resolved through the class loader, so the path is relative to the classpath root.
        scene.getStylesheets().add(WebViewWindow.class.getClassLoader().getResource("resources/jfx_css/vworkflows.css").toExternalForm());


        JFXCommon.loadCSS(scene, JFXLAF.peekCSS());
        stage.setTitle(this.title);
        stage.setScene(scene);
    }

}
