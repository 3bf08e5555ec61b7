/*
 * Holds the article header and footer as two plain strings.
 */
package com.lorvelia.android.api.model;

public class ArticleHeaderFooterContent {
    public String ArticleHeader ;
    public String ArticleFooter ;
}
