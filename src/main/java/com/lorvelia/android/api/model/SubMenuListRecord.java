/*
 * Holds one sub-menu entry: an id, three item labels and an icon link.
 */
package com.lorvelia.android.api.model;

public class SubMenuListRecord {
    public String SubMenuID;
    public String SubMenuItem_TC;
    public String SubMenuItem_EN;
    public String SubMenuItem_SC;
    public String IconLink;
}
