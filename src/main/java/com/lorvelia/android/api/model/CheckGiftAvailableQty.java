/*
 * Response wrapper whose payload is a single int quantity value.
 */
package com.lorvelia.android.api.model;

public class CheckGiftAvailableQty extends BaseModel {
    public int payload;
}
