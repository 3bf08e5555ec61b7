/*
 * Response wrapper whose payload carries a sub-menu list and a total count.
 */
package com.lorvelia.android.api.model;

public class SubMenuList extends BaseModel {
    public SubMenuListContent payload;
}
