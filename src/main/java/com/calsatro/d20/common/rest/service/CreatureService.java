/*
 * Looks up and updates creatures in play through the shared application, which may be a DM or a
 * PC. Lookups scan getAllCreaturesInPlay in order and return the first match, or null when nothing
 * matches. updateDM syncs, sends and refreshes on the DM side, while updatePC submits through the
 * PC's stub. checkOwnership applies an owner test only on a PC.
 */
package com.calsatro.d20.common.rest.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

import java.util.List;

import javax.swing.SwingUtilities;

import org.springframework.stereotype.Service;

@Service
public class CreatureService {

    private AbstractApp abstractApp;

    public void setAbstractApp(AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
    }

    /**
     * Returns a JSON array with one {UIN, name} object per creature in play, in list order; with
     * no creatures the array is empty.
     */
    public JsonNode getAllVisibleCreaturesNames() {
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        List<AbstractCreatureInPlay> creatures = abstractApp.getAllCreaturesInPlay();
        for (AbstractCreatureInPlay creatureInPlay : creatures) {
            ObjectNode objectNode = mapper.createObjectNode();
            objectNode.put("UIN", creatureInPlay.getUIN());
            objectNode.put("name", creatureInPlay.getName());
            arrayNode.add(objectNode);
        }
        return arrayNode;
    }

    /**
     * Matches on the exact, case-sensitive name and returns the first match's template.
     */
    public CreatureTemplate findByName(String name) {
        List<AbstractCreatureInPlay> list = abstractApp.getAllCreaturesInPlay();
        for (AbstractCreatureInPlay creatureModel : list) {
            if (creatureModel.getName().equals(name)) {
                return creatureModel.getTemplate();
            }
        }
        return null;
    }

    public AbstractCreatureInPlay findInPlayByUIN(Long uin) {
        List<AbstractCreatureInPlay> list = abstractApp.getAllCreaturesInPlay();
        for (AbstractCreatureInPlay creatureModel : list) {
            if (creatureModel.getUIN() == (uin)) {
                return creatureModel;
            }
        }
        return null;
    }

    /**
     * Requires a DM application, since the casts throw otherwise. The template is synced with the
     * behavior library before the creature is sent, and the population notice and map refresh are
     * queued on the Swing event thread.
     */
    public void updateDM(AbstractCreatureInPlay creatureInPlay) {
        ((DM) abstractApp).accessFeatureBehaviorLibrary().syncCreatureWithLibrary(creatureInPlay.getTemplate());
        ((DM) abstractApp).accessChannels().sendCreature((CreatureInPlay) creatureInPlay);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ((DM) abstractApp).accessGameNative().notifyPopulationChanged();
                abstractApp.accessMapView().refresh();
            }
        });
    }

    /**
     * Requires a PC application; a TransportException is rethrown as an IllegalStateException that
     * names the UIN.
     */
    public void updatePC(Long UIN, AbstractCreatureInPlay clone) {
        try {
            ((PC) abstractApp).accessStub().submitCreature(UIN, clone);
        } catch (TransportException e) {
            throw new IllegalStateException("Failed to submit creature " + UIN, e);
        }
    }

    /**
     * On a DM, every creature counts as owned. On a PC, an owner of "Publicly Owned" passes;
     * otherwise the owner must equal the current username, and a null owner fails that comparison.
     */
    public boolean checkOwnership(AbstractCreatureInPlay creatureInPlay) {
        if (abstractApp instanceof PC) {
            String owner = creatureInPlay.getOwner();
            if ("Publicly Owned".equals(owner)) {
                return true;
            }
            return abstractApp.accessUsername().equals(owner);
        } else {
            return true;
        }
    }
}
