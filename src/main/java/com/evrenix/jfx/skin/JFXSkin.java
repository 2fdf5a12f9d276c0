/*
 * Resolves resources in a skin folder beside an anchor class and uses them to load style sheets
 * and images.
 */
package com.evrenix.jfx.skin;

import com.evrenix.common.util.UserVisibleException;
import com.evrenix.jfx.JFXCommon;
import com.evrenix.util.LoggingManager;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import org.apache.logging.log4j.Logger;

public class JFXSkin {
    private static final Logger lg = LoggingManager.getLogger(JFXSkin.class);
	
	private final Class<?> _anchor;

	public JFXSkin(Class<?> anchor) {
		_anchor = anchor;
	}

	public void loadCSS(Scene scene, String cssName) {
		JFXCommon.loadCSS(scene, peekUrl(cssName));
	}

	public void loadCSS(Scene scene, String ... cssNames) {
		for(String cssName : cssNames)
			JFXCommon.loadCSS(scene, peekUrl(cssName));
	}

	public URL peekUrl(String name) {
		// Class.getResource resolves a relative name against the anchor's package: an anchor in
		// com.a.b with name main.css looks up /com/a/b/skin/main.css.
		String fullName = "skin" + '/' +name;
		
		URL url = _anchor.getResource(fullName);
		// A missing resource is reported as NullPointerException, so loadCSS and peekUrls stop at
		// the first missing name.
		if(null == url)
			throw new NullPointerException("No resource found for: " + fullName);

		return url;
	}
	
	public List<URL> peekUrls(String ... names) {
		List<URL> result = new LinkedList<>();
		for(String name : names)
			result.add(peekUrl(name));
		
		return result;
	}
	
	/**
	 * Any exception is logged and a 1x1 blank image from createPlaceholder is returned instead;
	 * loadImageOrThrow wraps it in UserVisibleException.
	 */
	public Image loadImage(String name) {
		try {
		String url = peekUrl(name).toString();
		return new Image(url);
		}
		catch(Exception e) {
			lg.error("Failed to load image: " + name, e);
			return createPlaceholder();
		}
	}
	
	public Image loadImageOrThrow(String name) throws UserVisibleException {
		try {
			String url = peekUrl(name).toString();
			return new Image(url);
		}
		catch(Exception e) {
			throw new UserVisibleException("Failed to load image: " + name, e);
		}
	}

	protected Image createPlaceholder() {
		return new WritableImage(1, 1);
	}
}
