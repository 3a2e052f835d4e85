// Stand-in for the Weibo SDK (4.x) text part of a share message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
