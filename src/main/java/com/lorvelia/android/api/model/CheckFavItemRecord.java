/*
 * Holds one item: an id, three names, an enable flag, an expiry date string and an icon link.
 */
package com.lorvelia.android.api.model;

public class CheckFavItemRecord {
    public String id ;
    public String tcName ;
    public String scName ;
    public String enName ;
    public boolean enable ;
    public String expiryDate ;
    public String iconLink ;
}
