/*
 * Pairs a list of sub-menu records with a TotalNumOfMenu count that is kept separately.
 */
package com.lorvelia.android.api.model;

import java.util.List;

public class SubMenuListContent {
    public List<SubMenuListRecord> SubMenuListResult;
    public int TotalNumOfMenu;
}
