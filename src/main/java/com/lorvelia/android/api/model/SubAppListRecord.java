/*
 * Holds one app entry: an id, three names, an icon link, and a link plus an identifier for both
 * Android and iOS.
 */
package com.lorvelia.android.api.model;

public class SubAppListRecord {
    public String AppID;
    public String AppName_TC ;
    public String AppName_SC ;
    public String AppName_EN ;
    public String AppIconLink ;
    public String AndroidLink ;
    public String AndroidIdentifier ;
    public String IOSLink ;
    public String IOSIdentifier ;
}
