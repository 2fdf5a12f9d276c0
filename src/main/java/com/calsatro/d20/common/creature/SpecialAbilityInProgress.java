/*
 * Records one activation of an ability by an actor, identified by a numeric id, while it resolves.
 * It holds a fixed true name, an editable display name, the verb shown with it, the effect, an
 * owner string and an optional linked spell. Targets are stored as a Target_MultipleCreatureInPlay
 * built from a list and are turned back into creatures through the app. Saving-throw results for
 * each creature are kept in a map keyed by creature id. equals and hashCode use every field except
 * that map, so recording saves never changes equality.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.target.Target_MultipleCreatureInPlay;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SpecialAbilityInProgress implements Serializable {

    private static final long serialVersionUID = -7940154594668613143L;

    private long _actorUIN;

    private String _name;

    private String _displayName;

    private String _actionWord;

    /**
     * Created lazily on the first assignSave; null means no saves have been recorded yet.
     */
    private Map<Long, Integer> _saveMap;

    private SpellEffectTemplate _effect;

    private Target_MultipleCreatureInPlay _targets;

    private SpellBeingCast _spell;

    private String _owner;

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpecialAbilityInProgress)) {
            return false;
        }

        final SpecialAbilityInProgress that = (SpecialAbilityInProgress) o;

        if (_actorUIN != that._actorUIN) {
            return false;
        }
        if (_actionWord != null ? !_actionWord.equals(that._actionWord) : that._actionWord != null) {
            return false;
        }
        if (_displayName != null ? !_displayName.equals(that._displayName) : that._displayName != null) {
            return false;
        }
        if (_effect != null ? !_effect.equals(that._effect) : that._effect != null) {
            return false;
        }
        // _name is compared without a null check, so it must be non-null for both equals and
        // hashCode.
        if (!_name.equals(that._name)) {
            return false;
        }
        if (_owner != null ? !_owner.equals(that._owner) : that._owner != null) {
            return false;
        }
        if (_spell != null ? !_spell.equals(that._spell) : that._spell != null) {
            return false;
        }
        if (_targets != null ? !_targets.equals(that._targets) : that._targets != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = (int) (_actorUIN ^ (_actorUIN >>> 32));
        result = 31 * result + _name.hashCode();
        result = 31 * result + (_displayName != null ? _displayName.hashCode() : 0);
        result = 31 * result + (_actionWord != null ? _actionWord.hashCode() : 0);
        result = 31 * result + (_effect != null ? _effect.hashCode() : 0);
        result = 31 * result + (_targets != null ? _targets.hashCode() : 0);
        result = 31 * result + (_spell != null ? _spell.hashCode() : 0);
        result = 31 * result + (_owner != null ? _owner.hashCode() : 0);
        return result;
    }

    /**
     * The display name starts equal to the true name; targets and spell start unset, and the save
     * map is created on demand.
     */
    public SpecialAbilityInProgress(long actorUIN, String name, String actionWord, SpellEffectTemplate effect, String owner) {
        this._actorUIN = actorUIN;
        this._name = name;
        this._displayName = name;
        this._actionWord = actionWord;
        this._effect = effect;
        this._owner = owner;
        this._targets = null;
    }

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String owner) {
        _owner = owner;
    }

    public long getActorUIN() {
        return _actorUIN;
    }

    public String getTrueName() {
        // never changes this is the name of the action, regardless of what the display is below
        return _name;
    }

    public void setDisplayName(String name) {
        _displayName = name;
    }

    public SpellEffectTemplate getEffect() {
        return _effect;
    }

    public void setEffect(SpellEffectTemplate effect) {
        _effect = effect;
    }

    public boolean hasTargets() {
        return null != _targets;
    }

    /**
     * A null or empty list clears the targets, so hasTargets reports false instead of holding an
     * empty target set.
     */
    public void assignTargets(List targets) {
        if (null == targets || targets.isEmpty()) {
            _targets = null;
        } else {
            _targets = new Target_MultipleCreatureInPlay(targets);
        }
    }

    /**
     * Callers should check hasTargets first; with no targets this throws
     * UnsupportedOperationException.
     */
    public AbstractCreatureInPlay[] accessTargets(AbstractApp app) {
        if (null == _targets) {
            throw new UnsupportedOperationException("access not supported for null _targets");
        }

        return _targets.accessTargets(app);
    }

    /**
     * Overwrites any earlier result stored for the same id.
     */
    public void assignSave(long uin, int result) {
        if (_saveMap == null) {
            _saveMap = new HashMap<Long, Integer>();
        }

        _saveMap.put(uin, result);
    }

    /**
     * -1 marks a creature with no recorded save; for example, getSave(7) returns -1 before
     * assignSave(7, 15) and 15 after it.
     */
    public int getSave(long uin) {
        if (_saveMap == null || !_saveMap.containsKey(uin)) {
            return -1;
        }

        return _saveMap.get(uin);
    }

    public String getDisplayName() {
        // can differ from the true name when set through setDisplayName
        return _displayName;
    }

    public String getActionWord() {
        return _actionWord;
    }

    public SpellBeingCast getSpellBeingCast() {
        return _spell;
    }

    public void setSpellBeingCast(SpellBeingCast spell) {
        _spell = spell;
    }

    /**
     * Action word followed by the true name, ignoring the display name; for example, action word
     * "uses" and name "Breath" give "uses Breath".
     */
    public String toString() {
        return _actionWord + " " + _name;
    }
}
