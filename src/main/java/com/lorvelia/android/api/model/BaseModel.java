/*
 * Holds the success flag, error message and error code that the response classes here inherit,
 * each adding its own payload.
 */
package com.lorvelia.android.api.model;

public class BaseModel {
    public boolean isSuccess ;
    public String errorsMsg ;
    public int errorsCode ;
}
