/*
 * Key bindings for the fog-of-war polygon editing instrument. Each action has a letter constant
 * and a KeyStroke built through CommonKeyboardShortcuts. Most keystrokes take the letter without
 * modifiers. Some are built from KeyEvent codes instead: A, B, C, D and J, plus Enter, Space, Tab,
 * Backspace and Delete. Snapping has a second binding on Tab.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.CommonKeyboardShortcuts;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

interface HotKeys {
    char TOGGLE_ROTATION = 'R';
    char TOGGLE_SCALE = 'S';
    char EDIT_POLY = 'E';
    char TOGGLE_PAINT = 'H';
    char TOGGLE_VISIBILITY_MODE = 'B';
    char FUSE_POLYGON = 'F';
    char DUPLICATE = 'D';
    char POLYGON_TYPE_CYCLE = 'G';
    char POLYGON_CHANGE_ORIENTATION = 'U';
    char SPLIT_SEGMENT_AT = 'A';
    char DELETE_SEGMENT = 'C';
    char TOGGLE_OPAQUE = 'Q';
    char SPLIT_POLYGON = 'I';
    char SPLIT_SEGMENT = 'T';
    char DELETE_KNOT = 'K';
    char EXTEND_SEGMENT = 'X';
    char TOGGLE_UNIT_EXTEND = 'J';
    char TOGGLE_KNOTSNAPPING = 'O';
    char SNAPPING_ENABLE = 'P';
    char NORMAL_LOCK = 'N';
    char TOGGLE_LOCK = 'L';
    char TOGGLE_VISIBILITY = 'V';
    char FORCE_MULTISELECT = 'W';
    /**
     * Shares 'L' with TOGGLE_LOCK. Its keystroke below is built with onShift, while TOGGLE_LOCK's
     * uses normal.
     */
    char TOGGLE_LABEL = 'L';
    /**
     * Shares 'P' with SNAPPING_ENABLE. Its keystroke is built with onShift, while
     * SNAPPING_ENABLE's uses normal.
     */
    char TOGGLE_PUBLIC = 'P';

    KeyStroke ksSPLIT_SEGMENT_AT = CommonKeyboardShortcuts.normal(KeyEvent.VK_A);
    KeyStroke ksTOGGLE_VISIBILITY_MODE = CommonKeyboardShortcuts.normal(KeyEvent.VK_B);
    KeyStroke ksDELETE_SEGMENT = CommonKeyboardShortcuts.normal(KeyEvent.VK_C);

    KeyStroke ksDUPLICATE = CommonKeyboardShortcuts.normal(KeyEvent.VK_D);
    KeyStroke ksEDIT_POLY = CommonKeyboardShortcuts.normal(EDIT_POLY);
    KeyStroke ksFUSE_POLYGON = CommonKeyboardShortcuts.normal(FUSE_POLYGON);
    KeyStroke ksPOLYGON_TYPE_CYCLE = CommonKeyboardShortcuts.normal(POLYGON_TYPE_CYCLE);
    KeyStroke ksTOGGLE_MODE = CommonKeyboardShortcuts.normal(TOGGLE_PAINT);
    KeyStroke ksSPLIT_POLYGON = CommonKeyboardShortcuts.normal(SPLIT_POLYGON);
    KeyStroke ksTOGGLE_UNIT_EXTEND = CommonKeyboardShortcuts.normal(KeyEvent.VK_J);
    KeyStroke ksDELETE_KNOT = CommonKeyboardShortcuts.normal(DELETE_KNOT);
    KeyStroke ksTOGGLE_LOCK = CommonKeyboardShortcuts.normal(TOGGLE_LOCK);
    KeyStroke ksNORMAL_LOCK = CommonKeyboardShortcuts.normal(NORMAL_LOCK);

    KeyStroke ksTOGGLE_KNOTSNAPPING = CommonKeyboardShortcuts.normal(TOGGLE_KNOTSNAPPING);
    KeyStroke ksSNAPPING_ENABLE = CommonKeyboardShortcuts.normal(SNAPPING_ENABLE);
    /**
     * Built by the same call as ksTAB below.
     */
    KeyStroke ksSNAPPING_ENABLE_2 = CommonKeyboardShortcuts.normal(KeyEvent.VK_TAB);

    KeyStroke ksTOGGLE_ROTATION = CommonKeyboardShortcuts.normal(TOGGLE_ROTATION);
    KeyStroke ksTOGGLE_SCALE = CommonKeyboardShortcuts.normal(TOGGLE_SCALE);
    KeyStroke ksSPLIT_SEGMENT = CommonKeyboardShortcuts.normal(SPLIT_SEGMENT);
    KeyStroke ksCHANGE_ORIENTATION  = CommonKeyboardShortcuts.normal(POLYGON_CHANGE_ORIENTATION);
    KeyStroke ksTOGGLE_VISIBILITY = CommonKeyboardShortcuts.normal(TOGGLE_VISIBILITY);
    KeyStroke ksFORCE_MULTISELECT = CommonKeyboardShortcuts.normal(FORCE_MULTISELECT);
    KeyStroke ksEXTEND_SEGMENT = CommonKeyboardShortcuts.normal(EXTEND_SEGMENT);

    KeyStroke ksTOGGLE_LABEL = CommonKeyboardShortcuts.onShift(TOGGLE_LABEL);
    KeyStroke ksTOGGLE_PUBLIC = CommonKeyboardShortcuts.onShift(TOGGLE_PUBLIC);

    KeyStroke ksENTER = CommonKeyboardShortcuts.normal(KeyEvent.VK_ENTER);
    KeyStroke ksSPACE = CommonKeyboardShortcuts.normal(KeyEvent.VK_SPACE);
    KeyStroke ksTAB = CommonKeyboardShortcuts.normal(KeyEvent.VK_TAB);
    KeyStroke ksBACKSPACE = CommonKeyboardShortcuts.normal(KeyEvent.VK_BACK_SPACE);
    KeyStroke ksDELETE = CommonKeyboardShortcuts.normal(KeyEvent.VK_DELETE);
}
