/*
 * Holds one centre or hotline entry: names, descriptions, addresses and keywords in _EN, _SC and
 * _TC forms, category and sub-category IDs, service hours and coordinates, with IsHotline marking
 * the kind.
 */
package com.lorvelia.android.api.model;

public class ServiceCentreListRecord {
    public boolean   IsHotline ;
    public String CentreHotlineID ;
    public String Description_EN ;
    public String CentreHotlineName_TC ;
    public String CentreHotlineName_SC ;
    public String CategoryID ;
    public int Fax ;
    public String Keyword_EN ;
    public String Address_SC ;
    /**
     * Longitude and Latitude are doubles, held as separate fields rather than as one location
     * value.
     */
    public double Longitude ;
    /**
     * Phone1, Phone2 and Fax are ints, so a leading zero is lost and no value above
     * Integer.MAX_VALUE fits.
     */
    public int Phone1 ;
    public int Phone2 ;
    public double Latitude ;
    public String CentreHotlineName_EN ;
    public String Description_SC ;
    public String Keyword_TC ;
    public String Address_TC ;
    public String ServiceHour ;
    public String Address_EN ;
    public String Description_TC ;
    public String SubCategoryID ;
    public String Keyword_SC ;
}
