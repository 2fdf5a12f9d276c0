/*
 * Collects one creature's resource pools from three sources: pools held locally here, pools on the
 * owner's items, and pools on its traits and custom traits. getAllPools rebuilds the combined list
 * on each call, so name and id lookups, full resets and id syncing see the owner's current items
 * and traits. Adding, replacing, clearing and resetting by type act on the local list only.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.pool;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class CreaturePoolContainer implements Serializable, TableUpdateRequiredListener {

    private static final long serialVersionUID = 8368097796265835653L;
    private CreatureTemplate owner;
    private List<Pool> localPools = new ArrayList<>();

    public CreaturePoolContainer(CreatureTemplate template) {

        owner = template;

    }

    public List<Pool> fetchItemPools() {
        // A null owner or an owner without items gives a new empty list; otherwise every item's
        // pools are flattened into one list, in item order.
        if (owner != null && !owner.getItems().accessItems().isEmpty()) {

            return owner.getItems().accessItems()
                    .stream()
                    .flatMap(tr -> tr.getPools().stream())
                    .collect(Collectors.toList());

        }
        return new ArrayList<>();
    }

    public List<Pool> fetchTraitPools() {
        List<Pool> traitPools = new ArrayList<>();
        if (owner != null && !owner.getTraits().values().isEmpty()) {
            // toCollection always supplies the same traitPools list, so custom-trait pools are
            // appended after the trait pools instead of replacing them.
            owner.getTraits()
                    .values()
                    .stream()
                    .flatMap(tr -> tr.getPools().stream())
                    .collect(Collectors.toCollection(() -> traitPools));
        }
        if (owner != null && !owner.getCustomTraits().values().isEmpty()) {
            owner.getCustomTraits()
                    .values()
                    .stream()
                    .flatMap(tr -> tr.getPools().stream())
                    .collect(Collectors.toCollection(() -> traitPools));
        }
        return traitPools;
    }

    public List<Pool> getAllPools() {

        List<Pool> result = new ArrayList<>();
        result.addAll(getLocalPools());
        result.addAll(fetchItemPools());
        result.addAll(fetchTraitPools());
        return result;

    }

    public List<Pool> getLocalPools() {

        return localPools;
    }

    public void setLocalPools(List<Pool> pools) {

        this.localPools = pools;
    }

    public CreatureTemplate getOwner() {

        return owner;
    }

    public void setOwner(CreatureTemplate owner) {

        this.owner = owner;
    }

    @Override

    public void update(Object commonPool) {

        // Anything that is not a Pool is ignored.
        if (commonPool instanceof Pool)
            addOrUpdatePool((Pool) commonPool);

    }

    public void clear() {

        localPools.clear();
    }

    public void resetPools() {

        getAllPools().forEach(Pool::rest);

    }

    public Pool findPool(String name) {

        // Matches names ignoring case, so findPool of fire finds a pool named Fire; when several
        // sources share a name, any one of them may be returned.
        return getAllPools().stream()
                .filter(pool -> pool.getName().equalsIgnoreCase(name))
                .findAny().orElse(null);

    }

    public Pool findPoolForFeature(Feature feature) {

        // Only local pools are searched, not item or trait pools.
        for (Pool p : getLocalPools()) {
            if (p.containsFeature(feature))
                return p;
        }

        return null;
    }

    /**
     * Add a pool to a creature, or update an existing pool
     */
    public void addOrUpdatePool(Pool pool) {

        // The lookup spans all sources, but only localPools changes: a local pool with that name
        // is removed and the new one is appended at the end.
        Pool exist = findPool(pool.getName());

        if (exist == null) {
            localPools.add(pool);
        } else {
            localPools.remove(exist);
            localPools.add(pool);
        }

    }

    public void resetPools(String type) {

        for (Pool p : getLocalPools()) {
            if (p.getUsageType().equals(type))
                p.rest();
        }

    }

    public void syncId()
    {
        // Every pool, local or from items and traits, gets a fresh random UUID string that
        // replaces its earlier id.
        getAllPools().forEach(pool -> pool.setId(UUID.randomUUID().toString()));
    }

    public Optional<Pool> directPoolFetch(String id)
    {
        getAllPools();
        if(getAllPools()!= null && !getAllPools().isEmpty())
        {
            return getAllPools().stream().filter(pool -> pool.getId().equals(id)).findAny();
        }
        return Optional.empty();
    }
}
