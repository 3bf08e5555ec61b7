/*
 * Holds disclaimer text as three strings: _EN, _SC and _TC.
 */
package com.lorvelia.android.api.model;

public class DisclaimerRecord {
    public String Disclaimer_EN ;
    public String Disclaimer_SC ;
    public String Disclaimer_TC ;
}
