// Stand-in for ZBar's Java wrapper (net.sourceforge.zbar), whose native decoder is Android-only:
// the members the app's scanner uses, decoding QR codes with ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.Map;

/**
 * Finds QR codes in grey images.
 */
public class ImageScanner {
    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet();

    /**
     * Only the densities are kept (for every symbology); a density n reads every n-th column or
     * row.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config == Config.X_DENSITY) {
            xDensity = Math.max(1, value);
        } else if (config == Config.Y_DENSITY) {
            yDensity = Math.max(1, value);
        }
    }

    /**
     * Scans the image's crop and returns the number of codes found.
     */
    public int scanImage(Image image) {
        results = new SymbolSet();
        int w = image.cropWidth / xDensity;
        int h = image.cropHeight / yDensity;
        if (!"Y800".equals(image.format) || image.data == null
                || image.data.length < image.width * image.height || w == 0 || h == 0) {
            return 0;
        }
        byte[] grey = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                grey[y * w + x] = image.data[(image.cropY + y * yDensity) * image.width
                        + image.cropX + x * xDensity];
            }
        }
        Map<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(grey, w, h, 0, 0, w, h, false))), hints);
            results.add(new Symbol(Symbol.QRCODE, result.getText()));
        } catch (ReaderException e) {
            // no readable code
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
