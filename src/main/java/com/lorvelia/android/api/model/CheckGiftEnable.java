/*
 * Response wrapper whose payload is a single boolean result value.
 */
package com.lorvelia.android.api.model;

public  class CheckGiftEnable extends BaseModel {
    public boolean payload;
}
