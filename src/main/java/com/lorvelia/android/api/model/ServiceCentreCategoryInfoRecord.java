/*
 * Pairs a category ID and its three names with a sub-category ID, its three names and an int
 * SubCategoryOrder.
 */
package com.lorvelia.android.api.model;

public class ServiceCentreCategoryInfoRecord {
    public int SubCategoryOrder ;
    public String SubCategoryName_TC ;
    public String SubCategoryName_SC ;
    public String SubCategoryName_EN ;
    public String CategoryID ;
    public String CategoryName_TC ;
    public String CategoryName_SC ;
    public String CategoryName_EN ;
    public String SubCategoryID ;
}
