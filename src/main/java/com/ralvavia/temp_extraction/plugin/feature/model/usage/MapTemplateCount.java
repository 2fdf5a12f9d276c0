/*
 * Serializable pair of a MapTemplate and an int count, set together by the constructor and changed
 * later through setters.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.io.Serializable;

/**
 * Keeps Object's identity equals and hashCode, so lists of these match only when they hold the
 * same entry objects.
 */
public class MapTemplateCount implements Serializable {
    private static final long serialVersionUID = -64082895832847937L;
    private MapTemplate mapTemplate;
    private int count;

    public MapTemplateCount(MapTemplate template, int count){
        this.mapTemplate = template;
        this.count = count;
    }

    public MapTemplate getMapTemplate() {
        return mapTemplate;
    }

    public void setMapTemplate(MapTemplate mapTemplate) {
        this.mapTemplate = mapTemplate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
