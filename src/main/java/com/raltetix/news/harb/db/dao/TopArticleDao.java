/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.raltetix.news.harb.db.dao;

public class TopArticleDao {
}
