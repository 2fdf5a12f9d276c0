/*
 * Holds the campaign's add-on options, currently the SRD add-on setting, which is persisted as XML
 * in the campaign's add-ons file. load reads that file and falls back to a new instance when the
 * file is absent or parses to null. If reading or parsing throws, it instead returns an instance
 * preset to a fixed SRD add-on class name. save writes the current instance back to the same file.
 */
package com.calsatro.d20.dm.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

import org.apache.logging.log4j.Logger;

public final class CampaignOptions {
	private static final Logger lg = LoggingManager.getLogger(CampaignOptions.class);

	private String _srd = null;

	public String getSRD() {
		return _srd;
	}

	public void setSRD(String srd) {
		_srd = srd;
	}

	public static CampaignOptions load(CampaignBootstrap_DM campaign) {
		File file = campaign.getAddOnsFile();
		// Only a regular file is read, so a missing path or a directory gives a blank options
		// object with a null SRD.
		if (file.isFile()) {
			try {
				CampaignOptions options = (CampaignOptions) XML.fromXML(file);
				if (null != options) {
					return options;
				} else {
					lg.warn("Null options loaded from: " + file);
				}
			} catch (Exception e) {
				// Any failure while deserializing, including a cast failure from a different root
				// object, is turned into a default with a fixed SRD add-on rather than reported to
				// the caller.
				CampaignOptions options = new CampaignOptions();
				options.setSRD("com.ralvavia.plugin.srd.guidesrd.GuideSRDAddOn");
				return options;
			}
		} else
			lg.debug("CampaignOptions file not present.");

		return new CampaignOptions();
	}

	public void save(CampaignBootstrap_DM campaign) throws UserVisibleException {
		try {
			XML.toXML(this, campaign.getAddOnsFile());
		} catch (Exception e) {
			// Every serialization failure is wrapped so the caller gets a single exception type
			// that carries the cause.
			throw new UserVisibleException("Failed to save Campaign Options", e);
		}
	}
}
