/*
 * Adds nothing to CommonResults and reuses its State and Message unchanged.
 */
package com.raltetix.news.harb.net.data;

public class FindPasswordJsonResult extends CommonResults {
}
