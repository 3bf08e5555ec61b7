/*
 * Stand-in for ZBar's Java binding (native library, not on Maven): one decoded barcode.
 */
package net.sourceforge.zbar;

/**
 * Only the data is kept; ZBar's Symbol also gives getType and getBounds.
 */
public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
