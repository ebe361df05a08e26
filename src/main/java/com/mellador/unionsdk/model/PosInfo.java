/*
 * Holds one ad position id and name with display size settings; mode defaults to 1.
 */
package com.mellador.unionsdk.model;

public class PosInfo {
    public String posId;
    public String posName;
    public int mode;
    public int width;
    public int height;
    public int designResolutionWidth;
    public int designResolutionHeight;

    public PosInfo() {
        this.mode = 1;
    }
}
