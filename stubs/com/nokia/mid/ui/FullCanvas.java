/*
 * Lacks Nokia FullCanvas's key constants, such as KEY_SOFTKEY1.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API class of the same name, which no package registry serves. It is a
 * plain MIDP Canvas that switches itself to full-screen mode, the one thing the game relies on.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
