// Stand-in for the Weibo SDK (its served package needs native libraries that exist only for
// Android devices): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
