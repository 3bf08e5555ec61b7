/*
 * Response wrapper whose payload is a single article detail record.
 */
package com.lorvelia.android.api.model;

public class OneArticleDetail extends BaseModel {
    public ArticleDetailListRecord payload;
}
