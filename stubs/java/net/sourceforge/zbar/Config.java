// Stand-in for ZBar's Java wrapper (net.sourceforge.zbar), whose native decoder is Android-only:
// the members the app's scanner uses, decoding QR codes with ZXing.
package net.sourceforge.zbar;

/**
 * Scanner settings.
 */
public class Config {
    /** scan every n-th column */
    public static final int X_DENSITY = 0x100;
    /** scan every n-th row */
    public static final int Y_DENSITY = 0x101;
}
