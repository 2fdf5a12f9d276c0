/*
 * Wraps a web view in a borderless scroll pane that fits its width, with a preferred height of
 * 180.
 */
package com.evrenix.jfx.node.text;

import com.evrenix.jfx.node.SimpleNodeWrap;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.web.WebView;

public class WebViewSwingWrap extends SimpleNodeWrap{

	private WebView webView;
	private ScrollPane scrollPane;

	public WebView getWebView() {
		return webView;
	}
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	public ScrollPane getScrollPane() {
		return scrollPane;
	}
	public void setScrollPane(ScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	@Override
	protected Node buildNode() {
		// Each call makes a new view and pane, replacing whatever the setters stored, so the
		// getters return these afterwards.
		this.webView = new WebView();
		this.scrollPane = new ScrollPane();

		this.scrollPane.getStyleClass().add("noborder-scroll-pane");
		this.scrollPane.setContent(webView);
		this.scrollPane.setFitToWidth(true);
		this.scrollPane.setPrefHeight(180);
		return this.scrollPane;
	}
}
