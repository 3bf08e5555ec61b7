/*
 * Holds a single hotline number as a string.
 */
package com.lorvelia.android.api.model;

public class HotlineNumberRecord {
    public String HotlineNumber ;
}
