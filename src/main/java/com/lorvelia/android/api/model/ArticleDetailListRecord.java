/*
 * Holds one article entry: its ID, titles and contents in _EN, _SC and _TC forms, an icon, and
 * flags for favourites, URL mode and icon display.
 */
package com.lorvelia.android.api.model;

public class ArticleDetailListRecord {
    public String ArticleID ;
    public String ArticleTitle_EN ;
    public String ArticleTitle_SC ;
    public String ArticleTitle_TC ;
    public String Content_EN ;
    public String Content_SC ;
    public String Content_TC ;
    public  boolean   IsAvailableAddFavorite ;
    public  String IconLink ;
    /**
     * Dates are kept as plain strings, so nothing here checks their format.
     */
    public  String ExpiryDate ;
    /**
     * The job fields sit beside the article fields, and isJob marks which kind the record is.
     */
    public boolean isJob;
    public  String JobNum ;
    public  String JobType ;
    public  String Salary ;
    public  boolean   IsURL;
    public  String websiteURL ;
    public String websiteURL_SC;
    public String websiteURL_EN;
    public  boolean   IsShowIcon ;
    public  String PostDate ;
    public int Score;

}
