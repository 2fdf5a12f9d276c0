/*
 * Orders creatures by ascending UIN with Long.compare, which cannot overflow as subtraction could.
 * Both arguments are cast to GenericCreatureModel, so other types throw ClassCastException.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.util.Comparator;

@SuppressWarnings({"rawtypes"})
public class CreatureByUINComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        GenericCreatureModel mob1 = (GenericCreatureModel) o1;
        GenericCreatureModel mob2 = (GenericCreatureModel) o2;
        return Long.compare(mob1.getUIN(), mob2.getUIN());
    }
}
