/*
 * Holds one web page entry for the web extensions gump: a display name, a link, an optional UIN
 * and three flags. Identity rests on name and link alone, so the flags and UIN can change without
 * changing how an entry compares or hashes.
 */
package com.calsatro.d20.common.extensions.web.manager;

import java.io.Serializable;
import java.util.Objects;

/**
 * A web page shown as a tab of the web extensions gump. Built-in extensions are marked by default
 * and can't be deleted; a UIN binds the page to one creature. Two extensions with the same name
 * and link are the same extension.
 */
public class WebExtension implements Serializable
{
	private static final long serialVersionUID = 6046437125315180371L;

	private String name;
	private String link;
	/**
	 * Null unless set by the six-argument constructor or by setUIN.
	 */
	private Long UIN;
	private boolean enabled;
	private boolean heavy;
	private boolean byDefault;

	/**
	 * Leaves every field null or false.
	 */
	public WebExtension()
	{
	}

	/**
	 * A built-in extension.
	 */
	public WebExtension(String name, String link, boolean enabled, boolean heavy)
	{
		this(name, link, enabled, heavy, true);
	}

	public WebExtension(String name, String link, boolean enabled, boolean heavy, boolean byDefault)
	{
		this.name = name;
		this.link = link;
		this.enabled = enabled;
		this.heavy = heavy;
		this.byDefault = byDefault;
	}

	public WebExtension(String name, String link, Long UIN, boolean enabled, boolean heavy, boolean byDefault)
	{
		this(name, link, enabled, heavy, byDefault);
		this.UIN = UIN;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public Long getUIN()
	{
		return UIN;
	}

	public void setUIN(Long UIN)
	{
		this.UIN = UIN;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * True for pages shown in a heavyweight browser view.
	 */
	public boolean isHeavy()
	{
		return heavy;
	}

	public void setHeavy(boolean heavy)
	{
		this.heavy = heavy;
	}

	public boolean isByDefault()
	{
		return byDefault;
	}

	public void setByDefault(boolean byDefault)
	{
		this.byDefault = byDefault;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof WebExtension)) return false;
		WebExtension that = (WebExtension) o;
		// Enabled, heavy, default and UIN are ignored, so an entry toggled on or off still equals
		// its earlier state and stays findable in sets and maps.
		return Objects.equals(name, that.name) && Objects.equals(link, that.link);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name, link);
	}

	@Override
	public String toString()
	{
		// Prints only the name, so entries with the same name but different links look alike.
		return name;
	}
}
