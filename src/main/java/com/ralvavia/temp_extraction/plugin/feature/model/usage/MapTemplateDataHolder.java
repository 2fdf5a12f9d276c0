/*
 * Ordered list of template/count pairs. addTemplate appends entries, findCountFor reads them and
 * decreaseCountFor lowers them, and the last two match templates with MapTemplate.equals.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MapTemplateDataHolder implements Serializable {
    private static final long serialVersionUID = -2839224455644912816L;

    private List<MapTemplateCount> templates = new ArrayList<>();

    public List<MapTemplateCount> getTemplates() {
        return templates;
    }

    public void setTemplates(List<MapTemplateCount> templates) {
        this.templates = templates;
    }

    /**
     * Builds a new list in entry order, repeating any template that was added more than once.
     */
    public List<MapTemplate> getAllTemplates(){
        return templates.stream().map(mapTemplateCount -> mapTemplateCount.getMapTemplate()).collect(Collectors.toList());
    }

    /**
     * Scans every entry and keeps the last match, or returns 0 if none match: with (A,3) then
     * (A,5), the result for A is 5. Each entry needs a non-null template, or the equals call
     * throws.
     */
    public int findCountFor(MapTemplate template){
        int result = 0;
        for(MapTemplateCount count : templates){
            if(count.getMapTemplate().equals(template))
                result = count.getCount();
        }
        return result;
    }

    /**
     * Lowers every matching entry by one with no floor, so (A,0) becomes (A,-1), and an absent
     * template changes nothing.
     */
    public void decreaseCountFor(MapTemplate template) {
        for (MapTemplateCount count : templates) {
            if (count.getMapTemplate().equals(template))
                count.setCount(count.getCount() - 1);
        }
    }

    public void addTemplate(MapTemplate template, int count) {
        templates.add(new MapTemplateCount(template, count));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MapTemplateDataHolder that = (MapTemplateDataHolder) o;

        // Entries compare by identity, so separately built holders with equal contents are
        // unequal.
        return templates != null ? templates.equals(that.templates) : that.templates == null;
    }

    @Override
    public int hashCode() {
        return templates != null ? templates.hashCode() : 0;
    }
}
