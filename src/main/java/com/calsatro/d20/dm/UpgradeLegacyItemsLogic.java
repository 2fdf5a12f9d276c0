/*
 * Looks up the campaign's item catalog file and returns early when it is not a regular file;
 * nothing else happens in either case.
 */
package com.calsatro.d20.dm;

import java.io.File;

final class UpgradeLegacyItemsLogic {
    static void process(final CampaignBootstrap_DM campaign) throws Exception {
        final File legacyFile = campaign.getItemCatalogFile();

        if (!legacyFile.isFile())
            return;
    }
}
