package com.lorvelia.android.api.model;

/**
 * One text per language variant: English, Simplified Chinese, Traditional Chinese.
 */
public class CopyrightRecord {
    public String Copyright_EN ;
    public String Copyright_SC ;
    public String Copyright_TC ;
}
