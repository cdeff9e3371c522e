/*
 * Stand-in for the Nokia UI API's full-screen canvas (com.nokia.mid.ui.FullCanvas),
 * written for this build: the Nokia API is not on Maven Central. It maps the class
 * onto MIDP 2.0's own full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
