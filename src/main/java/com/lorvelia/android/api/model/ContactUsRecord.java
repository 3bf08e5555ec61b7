/*
 * Holds contact-us text as three strings: _EN, _SC and _TC.
 */
package com.lorvelia.android.api.model;

public class ContactUsRecord {
    public String ContactUs_EN ;
    public String ContactUs_SC ;
    public String ContactUs_TC ;
}
