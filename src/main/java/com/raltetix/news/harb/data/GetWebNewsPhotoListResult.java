/*
 * Named ArrayList subtype that holds GetWebNewsPhotoResult items and adds no behaviour.
 */
package com.raltetix.news.harb.data;

import java.util.ArrayList;

public class GetWebNewsPhotoListResult extends ArrayList<GetWebNewsPhotoResult> {
		private static final long serialVersionUID = 1L;

}
