/*
 * Response wrapper whose payload carries a gift list and a total count.
 */
package com.lorvelia.android.api.model;

public class GiftDetailList extends BaseModel {
    public GiftDetailListContent payload;
}
