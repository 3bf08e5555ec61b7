/*
 * Stand-in for ZBar's Java binding (native library, not on Maven): scanner setting names.
 */
package net.sourceforge.zbar;

public class Config {

    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
