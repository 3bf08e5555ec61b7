/*
 * Response wrapper whose payload is a single plain string value.
 */
package com.lorvelia.android.api.model;

public class CheckAndroidVer extends BaseModel {
    public String payload;
}
