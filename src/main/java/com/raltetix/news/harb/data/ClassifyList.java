/*
 * Names a growable list type whose elements are ClassifyInfo objects.
 */
package com.raltetix.news.harb.data;

import java.util.ArrayList;

public class ClassifyList extends ArrayList<ClassifyInfo> {

	private static final long serialVersionUID = 1L;
	
	public ClassifyList(){
		super();
	}

}
