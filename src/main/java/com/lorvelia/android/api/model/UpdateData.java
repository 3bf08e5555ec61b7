/*
 * Response wrapper whose payload groups every list returned for one data update.
 */
package com.lorvelia.android.api.model;

public class UpdateData extends BaseModel {
    public UpdateDataContent payload;
}
