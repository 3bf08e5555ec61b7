/*
 * Response wrapper whose payload holds an article header and an article footer.
 */
package com.lorvelia.android.api.model;

public class ArticleHeaderFooter extends BaseModel {
    public ArticleHeaderFooterContent payload;
}
