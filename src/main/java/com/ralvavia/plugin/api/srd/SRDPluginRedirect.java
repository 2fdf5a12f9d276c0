package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.util.LoggingManager;

import javafx.scene.Node;
import javafx.scene.web.WebView;

import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SRDPluginRedirect implements SRDBrowserTabWrap.HTMLRedirect {

	private static final Logger lg = LoggingManager.getLogger(SRDPluginRedirect.class);

	@Override
	public String redirect(String html) {
		Document doc = Jsoup.parse(html);
		Elements start = doc.select("#ires");
		
		if (null == start || start.isEmpty())
			return null;

		Elements links = start.first().getElementsByTag("a");
		if (links.isEmpty())
			return null;

		String url = links.first().attr("href");
		int at = url.indexOf("http://");
		int secureAt = url.indexOf("https://");
		// Takes whichever scheme occurs first, and falls back to https when no http is found.
		if (-1 == at || (-1 != secureAt && secureAt < at))
			at = secureAt;
		if (-1 == at)
			return null;

		url = url.substring(at);
		at = url.indexOf('&');
		if (-1 == at)
			return null;

		url = url.substring(0, at);

		url = resolveRedirectedURL(url);

		lg.debug("URL: " + url);
		return url;
	}
	
	/**
	 * Hook for subclasses that need to rewrite the extracted URL; it returns the URL unchanged by
	 * default.
	 */
	protected String resolveRedirectedURL(String url){
		return url;
	}

	@Override
	public Node postRedirect(WebView wv, BlockerRegion blocker) {
		return null;
	}
}
