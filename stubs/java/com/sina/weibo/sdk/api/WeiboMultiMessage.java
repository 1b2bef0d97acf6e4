// Stand-in for the Weibo SDK (its served package needs native libraries that exist only for
// Android devices): a share of a text and/or an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
