// Stand-in for ZBar's Java wrapper (net.sourceforge.zbar), whose native decoder is Android-only:
// the members the app's scanner uses, decoding QR codes with ZXing.
package net.sourceforge.zbar;

/**
 * An image to scan. Only the "Y800" format is read: one grey byte per pixel, row by row, which is
 * also the start of an NV21 camera frame.
 */
public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        setCrop(0, 0, width, height);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Limits the scan to a rectangle; the parts outside the image are left out.
     */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropWidth = Math.max(0, Math.min(x + w, width) - cropX);
        cropHeight = Math.max(0, Math.min(y + h, height) - cropY);
    }
}
