/*
 * Holds one main menu entry: three item labels, an icon link, three redirect URLs, a MenuType
 * string and an IsDefault flag.
 */
package com.lorvelia.android.api.model;

public class MainMenuListRecord {
    public String MainMenuID ;
    public String MainMenuItem_EN ;
    public String MainMenuItem_SC ;
    public String MainMenuItem_TC ;
    public String IconLink ;
    public String ReDirectURL_EN ;
    public String ReDirectURL_SC ;
    public String ReDirectURL_TC ;
    public String MenuType ;
    public boolean IsDefault ;
}
