/*
 * Holds a single string field named FacebookURL, with no other data.
 */
package com.lorvelia.android.api.model;

public class FacebookURLRecord {
    public String FacebookURL ;
}
