/*
 * Holds one gift entry: id and code, plus names, descriptions and disclaimers in _TC, _SC and _EN
 * forms, an image and icon link, and an IsEnable flag.
 */
package com.lorvelia.android.api.model;

public class GiftDetailListRecord {
    public String GiftID ;
    public String GiftCode ;
    public String GiftName_TC ;
    public String GiftName_SC ;
    public String GiftName_EN ;
    public String Description_TC ;
    public String Description_SC ;
    public String Description_EN ;
    public String Disclaimer_TC ;
    public String Disclaimer_SC ;
    public String Disclaimer_EN ;
    /**
     * DemandedScore is a String while GiftQuantity is an int, so the score must be parsed before
     * any numeric comparison.
     */
    public String DemandedScore ;
    public String ImageLink ;
    public String IconLink ;
    public boolean IsEnable ;
    public int GiftQuantity ;
    public String StartDate ;
    public String EndDate ;
}
