package com.sengent.jadvanced.window;

import com.calsatro.lf.win.MGWinUtil;

/**
 * The window helpers under their older name; MGWinUtil holds them.
 */
public class WinUtil extends MGWinUtil {
}
