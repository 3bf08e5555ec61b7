/*
 * Holds privacy statement text as three strings: _EN, _SC and _TC.
 */
package com.lorvelia.android.api.model;

public class PrivacyStatementRecord {
    public String PrivacyStatement_EN ;
    public String PrivacyStatement_SC ;
    public String PrivacyStatement_TC ;
}
