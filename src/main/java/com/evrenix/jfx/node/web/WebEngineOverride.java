/*
 * Bundles an optional link redirect with the tag and attribute-value pairs to remove, both read by
 * the page walk after each load.
 */
package com.evrenix.jfx.node.web;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class WebEngineOverride {
	private final Optional<HyperlinkRedirect> _redirect;
	private final List<TagToBlast> _tagsToBlast;

	public WebEngineOverride(HyperlinkRedirect redirect) {
		// Optional.of throws NullPointerException on a null redirect; pass Optional.empty()
		// through another constructor to skip redirects.
		this(Optional.of(redirect), Collections.emptyList());
	}
	
	public WebEngineOverride(Optional<HyperlinkRedirect> redirect, TagToBlast tagToBlast) {
		this(redirect, Collections.singletonList(tagToBlast));
	}

	public WebEngineOverride(Optional<HyperlinkRedirect> redirect, List<TagToBlast> tagsToBlast) {
		super();
		_redirect = redirect;
		_tagsToBlast = tagsToBlast;
	}

	public Optional<HyperlinkRedirect> getRedirect() {
		return _redirect;
	}

	public List<TagToBlast> getTagsToBlast() {
		return _tagsToBlast;
	}
}
