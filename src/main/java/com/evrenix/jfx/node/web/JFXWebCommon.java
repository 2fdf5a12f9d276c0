/*
 * Post-processes pages in a web view after each successful load. A listener on the load state
 * walks the loaded document: it removes elements named by the override's tag and attribute-value
 * pairs, adds click listeners to anchors that pass links through the override's redirect, then
 * repeats both steps inside every iframe's content document. A separate helper reads a URL's text.
 */
package com.evrenix.jfx.node.web;

import com.ralvavia.plugin.api.srd.SRDPluginUtil;
import com.evrenix.util.LoggingManager;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLIFrameElement;

public class JFXWebCommon {
	private static final Logger lg = LoggingManager.getLogger(JFXWebCommon.class);

	public static WebView redirectHyperlinksToOS(WebView wv) {
		// Default override: links go to the system browser and no elements are removed.
		return redirectHyperlinksToOS(wv, new WebEngineOverride(HyperlinkRedirect.REDIRECT_TO_OS_BROWSER));
	}
	
	public static WebView redirectHyperlinksToOS(final WebView wv, final WebEngineOverride override) {
		// Stays attached, so every later successful load in this engine is processed again; other
		// states are ignored.
		ChangeListener<Worker.State> listener = (obs, old, neo) -> {
			if (neo == Worker.State.SUCCEEDED) {
				lg.debug("Applying redirects");
				WebEngine engine = wv.getEngine();
				Document document = engine.getDocument();
				attackIFrame(engine, document, override);
			}
		};
		
		wv.getEngine().getLoadWorker().stateProperty()
				.addListener(listener);
		
		return wv;
	}

	/**
	 * Anchors added to the page after this runs get no listener.
	 */
	private static void attackA(final WebEngine engine, final Document document, final HyperlinkRedirect urlTransform) {
		// Route anchor clicks through the redirect
		NodeList nodeList = document.getElementsByTagName("a");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			EventTarget eventTarget = (EventTarget) node;
			eventTarget.addEventListener("click", new EventListener() {
				@Override
				public void handleEvent(Event evt) {
					EventTarget target = evt.getCurrentTarget();
					HTMLAnchorElement anchorElement = (HTMLAnchorElement) target;
					String href = anchorElement.getHref();
					
					// Anchors without an href and links ending in "#" are left alone; any other
					// link goes through the redirect. A redirect that takes it keeps the page from
					// following it and loads only the address it gives back; otherwise the link is
					// loaded in this engine.
					if(href == null) {
						return;
					}

					if(href.endsWith("#")) {
						lg.debug("Ignoring #");
						return;
					}
					
					lg.debug("URL before transform:" + href);
					Optional<Optional<String>> redirected = urlTransform.apply(href);
					if(redirected.isPresent())
						evt.preventDefault();
					// Trace: an empty outer value gives Optional.of(href), so href loads here;
					// Optional.of(Optional.empty()) loads nothing; Optional.of(Optional.of(u))
					// loads u.
					redirected.orElse(Optional.of(href)).ifPresent(engine::load);
				}
			}, false);
		}
	}

	private static void attackIFrame(final WebEngine engine, final Document document, final WebEngineOverride override) {
		
		// Removal runs first, so removed anchors and iframes are never given listeners or visited.
		for(TagToBlast ttb : override.getTagsToBlast())
			blast(document, ttb.getTag(), ttb.getClazz());
		
		NodeList nodeList = document.getElementsByTagName("iframe");
		
		override.getRedirect().ifPresent(
				urlTransform -> attackA(engine, document, urlTransform));
		
		lg.trace("Found " + nodeList.getLength() + " IFRAMEs");
		for (int i = 0; i < nodeList.getLength(); i++) {
			HTMLIFrameElement node = (HTMLIFrameElement) nodeList.item(i);
			Document frameDocument = node.getContentDocument();
			
			// The frame's HTML is extracted only when trace logging is on; a failure is logged and
			// the walk goes on.
			if(lg.isTraceEnabled())
			try {
				String html = SRDPluginUtil.extractHTML(frameDocument);
				lg.trace("Examining node: " + html);
			} catch (UserVisibleException e) {
				lg.error("Failed to extract HTML", e);
			}
			
			// Recursion handles frames nested to any depth, with every document loading links
			// through the same top engine.
			attackIFrame(engine, frameDocument, override);
		}
	}

	public static void blast(Document doc, String tag, String clazz) {
		NodeList nodeList;
		nodeList = doc.getElementsByTagName(tag);
		// Walk backwards since the list is live and shrinks on removal
		for (int i = nodeList.getLength() - 1; i >= 0; i--) {
			Node node = nodeList.item(i);
			NamedNodeMap attr = node.getAttributes();
			// Checks each attribute from last to first; the j-- in the test runs j from length - 1
			// down to 0.
			int j = attr.getLength();
			while (j-- > 0) {
				// Any attribute's value counts, not only class: with tag div and clazz ad, both
				// class="ad" and id="ad" are removed; the break stops a second removal of the same
				// node.
				if (attr.item(j).getNodeValue().equals(clazz)) {
					node.getParentNode().removeChild(node);
					break;
				}
			}
		}
	}

	/**
	 * Reads with the platform default charset and joins lines with their line breaks dropped, so
	 * "a\nb" becomes "ab".
	 */
	public static String readFromURL(URL url) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		
		String inputLine;
		StringBuilder result = new StringBuilder();
		while ((inputLine = in.readLine()) != null)
			result.append(inputLine);
		
		in.close();
		
		return result.toString();
	}
}
