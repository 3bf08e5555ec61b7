/*
 * Holds one expiry entry as an ID string and an expiry date string.
 */
package com.lorvelia.android.api.model;

public class GlobalScorePointExpirationRecord {
    public String ExpiryDateID ;
    public String ExpiryDate ;
}
