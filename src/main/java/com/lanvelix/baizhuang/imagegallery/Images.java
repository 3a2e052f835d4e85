/*
 * Holds one process-wide JSON array of image URLs, replaced by setImgs.
 */
package com.lanvelix.baizhuang.imagegallery;

import org.json.JSONArray;

//Global class
public class Images {
	public static JSONArray imageUrls; 
	public static void setImgs(JSONArray imgScroll){
		imageUrls = imgScroll;
	}
}
