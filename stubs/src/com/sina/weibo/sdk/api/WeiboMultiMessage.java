// Stand-in for the Weibo SDK (4.x) share message: a text part and an image part.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
