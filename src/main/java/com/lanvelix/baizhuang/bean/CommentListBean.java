/*
 * Public-field holder for one comment; its images stay a raw JSONArray and its id is a String.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONArray;

public class CommentListBean {
    public String username;
    public String headPortrait;
    public String content;
    public JSONArray commentImages;
    public String proDetailRealImgUrl;
    public String createTime;
    public String id;
    public int stars;
}
