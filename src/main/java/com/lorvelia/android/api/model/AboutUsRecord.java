/*
 * Holds about-us text as three strings: _EN, _SC and _TC.
 */
package com.lorvelia.android.api.model;

public class AboutUsRecord {
    public String AboutUs_EN ;
    public String AboutUs_SC ;
    public String AboutUs_TC ;
}
