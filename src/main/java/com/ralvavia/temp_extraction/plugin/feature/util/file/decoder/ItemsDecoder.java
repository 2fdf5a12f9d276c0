/*
 * Converts lines of the campaign's item catalog file to ItemTemplate objects, typed as
 * FeatureTrigger, through ItemTemplate's own decode and encode. Every line is decoded, with no
 * skipping of blank or '#' lines here. archive keeps the lines whose item name matches no
 * selection.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemsDecoder implements FileDecoder<FeatureTrigger> {

    public static final String KEY = "Item";

    @Override
    public File getFile(DM dm) {
        // The file comes from the campaign, not from a numbered game file, and exceptions from
        // these calls are not caught here.
        return dm.accessCampaignConcrete().getItemCatalogFile();
    }

    @Override
    public List<FeatureTrigger> decode(List<String> fileContent) {
        List<FeatureTrigger> res = new ArrayList<>();
        for (String line : fileContent) {
            ItemTemplate item = ItemTemplate.decode(line);
            res.add(item);
        }
        return res;
    }

    @Override
    public List<String> encode(List<FeatureTrigger> objects) {
        List<String> res = new ArrayList<>();
        for (FeatureTrigger trigger : objects) {
            // Every object must be an ItemTemplate, or this cast throws ClassCastException.
            ItemTemplate template = (ItemTemplate) trigger;
            res.add(template.encode());
        }
        return res;
    }

    @Override
    public List<String> archive(List<String> original, List<FeatureTrigger> selected) {
        List<String> archive = new ArrayList<>();
        for (int i = 0; i < original.size(); i++) {
            String item = original.get(i);
            ItemTemplate template = ItemTemplate.decode(item);
            for (FeatureTrigger selelct : selected) {
                // The first exact name match adds the line once, and break skips the remaining
                // selections. removeAll then removes every equal line from the passed list in
                // place.
                if (template.getName().equals(selelct.getName())) {
                    archive.add(item);
                    break;
                }
            }
        }
        original.removeAll(archive);
        return original;
    }
}
