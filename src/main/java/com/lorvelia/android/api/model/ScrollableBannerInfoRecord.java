/*
 * Holds one banner entry: an id, an image link, three titles, an ArticleID, three URL fields and
 * an isURL flag.
 */
package com.lorvelia.android.api.model;

public class ScrollableBannerInfoRecord {
    public String ScrollableBannerID;
    public String ScrollableBannerLink ;
    public String Title_TC ;
    public String Title_SC ;
    public String Title_EN ;
    public String ArticleID;
    public String URL ;
    public String URL_EN ;
    public String URL_SC ;
    public boolean isURL ;
}
