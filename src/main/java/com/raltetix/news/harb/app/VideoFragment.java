/*
 * Empty fragment type that adds nothing to BaseFragment.
 */
package com.raltetix.news.harb.app;

public class VideoFragment extends BaseFragment {

}
