// Stand-in for the Weibo SDK (its served package needs native libraries that exist only for
// Android devices): the image of a share, by file path.
package com.sina.weibo.sdk.api;

public class ImageObject {

    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
