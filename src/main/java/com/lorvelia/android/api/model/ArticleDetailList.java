/*
 * Response wrapper whose payload carries an article list and a total count.
 */
package com.lorvelia.android.api.model;

public class ArticleDetailList extends BaseModel {
    public ArticleDetailListContent payload;
}
