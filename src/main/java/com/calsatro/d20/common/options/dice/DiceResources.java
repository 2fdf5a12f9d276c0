/*
 * Loads and serves the dice button icons for one style folder. loadDice builds one IconPack per
 * entry in ALL_DICE, each loading a normal, a -hover and a -click PNG from
 * res/img/dicebag/dice/<folder>/, and keys the packs by side count, with the AD pack under
 * _adHash. The getters look up a pack by side count or by the AD flag, and fall back to the d6
 * pack for unknown counts.
 */
package com.calsatro.d20.common.options.dice;

import com.evrenix.util.LoggingManager;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class DiceResources {

    public static final int D2 = 2;

    public static final int D3 = 3;

    public static final int D4 = 4;

    public static final int D6 = 6;

    public static final int D8 = 8;

    public static final int D10 = 10;

    public static final int D12 = 12;

    public static final int D20 = 20;

    public static final int D30 = 30;

    public static final int D100 = 100;

    /**
     * Same value as D20, so ALL_DICE holds 20 twice; loadDice tells the AD entry apart by its
     * position, not its value.
     */
    public static final int DAD = 20;

    //Clean this mess up and allow for custom dice
    public static final int[] ALL_DICE = new int[]{
            D2,
            D3,
            D4,
            D6,
            D8,
            D10,
            D12,
            D20,
            D30,
            D100,
            DAD
    };

    public static final int _fixedDice = 9;

    /**
     * Index 10, the last entry, which is DAD.
     */
    public static final int _adIndex = ALL_DICE.length - 1;

    /**
     * Map key for the AD pack; it differs from every side count in ALL_DICE, so the AD pack does
     * not replace the d20 pack.
     */
    public static final int _adHash = 21;

    private Map<Integer, IconPack> _dice;

    private String _diePath;

    /**
     * Non-static, so its constructor reads the enclosing _diePath; loadDice must set _diePath
     * before creating any pack.
     */
    private class IconPack {

        private final ImageIcon _normal;

        private final ImageIcon _hover;

        private final ImageIcon _click;

        private IconPack(String name) {
            _normal = loadIconNormal(_diePath, name);
            _hover = loadIconHover(_diePath, name);
            _click = loadIconPress(_diePath, name);
        }
    }

    public static final ImageIcon loadIconNormal(String folder, String name) {
        return loadIcon(folder, name);
    }

    public static final ImageIcon loadIconHover(String folder, String name) {
        return loadIcon(folder, name + "-hover");
    }

    public static final ImageIcon loadIconPress(String folder, String name) {
        return loadIcon(folder, name + "-click");
    }

    private static final ImageIcon loadIcon(String folder, final String name) {
        // E.g. folder dice-blue and name d20-hover give
        // res/img/dicebag/dice/dice-blue/d20-hover.png, a path relative to the working directory.
        return new ImageIcon("res/img/dicebag/dice/" + folder + '/' + name + ".png");
    }

    public DiceResources(String dir) {
        loadDice(dir);
    }

    public String getCurrentDiePath() {
        return _diePath;
    }

    public void loadDice(String dir) {
        // A fresh map on each call, so packs from the previous style never remain; if a pack
        // throws, the packs built so far stay.
        _dice = new HashMap<Integer, IconPack>();

        try {

            if (dir == null || dir.length() == 1)
                dir = "dice-blue";
            _diePath = dir;

            // Walks ALL_DICE from the last index down to 0, so the AD pack is built first.
            for (int i = ALL_DICE.length; i-- > 0; ) {
                int face = ALL_DICE[i];

                if (i == _adIndex) {
                    _dice.put(_adHash, new IconPack("dad"));
                } else {
                    _dice.put(new Integer(face), new IconPack("d" + face));
                }
            }
            LoggingManager.info(DiceResources.class, "Loaded dice icons.");
        } catch (Exception e) {
            LoggingManager.severe(DiceResources.class, "Failed to load all dice icons. "
                    + e.getMessage());
        }
    }

    private IconPack accessIcons(int sides) {
        IconPack icons = _dice.get(new Integer(sides));
        if (null == icons)
            return _dice.get(new Integer(DiceResources.D6));

        return icons;
    }

    private IconPack accessIcons(int sides, boolean ad) {
        // The AD flag overrides sides: every AD die shows the one pack stored under _adHash.
        if (ad) {
            IconPack icons = _dice.get(new Integer(_adHash));
            if (null == icons)
                return _dice.get(new Integer(DiceResources.D6));
            return icons;
        }

        IconPack icons = _dice.get(new Integer(sides));
        // Unknown counts, e.g. 7, get the d6 icons.
        if (null == icons)
            return _dice.get(new Integer(6));

        return icons;
    }

    public ImageIcon getDiceIcon(int sides, boolean ad) {
        return accessIcons(sides, ad)._normal;
    }

    public ImageIcon getDiceHoverIcon(int sides, boolean ad) {
        return accessIcons(sides, ad)._hover;
    }

    public ImageIcon getDiceClickIcon(int sides, boolean ad) {
        return accessIcons(sides, ad)._click;
    }



}
