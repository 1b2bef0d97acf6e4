// Stand-in for ZBar's Java wrapper (net.sourceforge.zbar), whose native decoder is Android-only:
// the members the app's scanner uses, decoding QR codes with ZXing.
package net.sourceforge.zbar;

/**
 * One code found in an image.
 */
public class Symbol {
    public static final int QRCODE = 64;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
