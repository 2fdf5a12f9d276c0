/*
 * Predicates over map objects for selecting them. NONE accepts all objects, CREATURE accepts
 * creatures in play, and the factories accept objects that own or are tethered to one given light,
 * marker or template.
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.function.Function;

public interface MobFilter extends Function<GenericMapObject, Boolean> {
  static MobFilter NONE = mob -> Boolean.TRUE;
  static MobFilter CREATURE = mob -> mob instanceof AbstractCreatureInPlay;
  
  /**
   * Matches by identity (==), not equals, so only an object holding this exact Light instance
   * passes.
   */
  static MobFilter ownedLight(final Light light) {
    MobFilter retv = mob -> {
      for (Light l : mob.getLights()) {
        if (light == l)
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    };
    
    return retv;
  }
  
  /**
   * Looks among the tethers rather than the owned lights, again by identity.
   */
  static MobFilter tetheredLight(final Light light) {
    MobFilter retv = mob -> {
      for (Tethered t : mob.getTethers()) {
        if (light == t)
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    };
    
    return retv;
  }
  
  /**
   * Identity match against the object's own markers.
   */
  static MobFilter ownedMarker(final MapMarker marker) {
    return mob -> {
      for (MapMarker m : mob.getMarkers()) {
        if ((marker == m))
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    };
  }
  
  /**
   * Identity match against the tether list for this marker.
   */
  static MobFilter tetheredMarker(final MapMarker marker) {
    return mob -> {
      for (Tethered t : mob.getTethers()) {
        if ((marker == t))
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    };
  }
  
  /**
   * Identity match against the object's own templates.
   */
  static MobFilter ownedTemplate(final MapTemplate template) {
    return mob -> {
      for (MapTemplate t : mob.getTemplates()) {
        if (template == t)
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    };
  }
  
  /**
   * Identity match against the tether list for this template.
   */
  static MobFilter tetheredTemplate(final MapTemplate template) {
    return mob -> {
      for (Tethered t : mob.getTethers()) {
        if (template == t)
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    };
  }
}
