/*
 * Carries one integer position type with a getter and setter, alongside two string tag constants,
 * "notify" and "sit".
 */
package com.dravafen.app.server;

public class ClipDataNotify {
    public final static String tag1 = "notify";
    public final static String tag2 = "sit";
    private int posType;
    public int getPosType() {
        return posType;
    }

    public void setPosType(int posType) {
        this.posType = posType;
    }
}
