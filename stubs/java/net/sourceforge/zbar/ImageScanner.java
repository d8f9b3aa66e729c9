// Stand-in for the ZBar Android SDK's ImageScanner (JNI library not served by any registry): decodes
// the Y800 plane with ZXing (com.google.zxing:core), as found and also turned a quarter (the camera
// frame lies across the portrait preview), and reports ZBar's symbology numbers.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private List<Symbol> results = new ArrayList<Symbol>();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128,
                BarcodeFormat.QR_CODE, BarcodeFormat.ITF));
        reader.setHints(hints);
    }

    /** The app only enables everything (0, 0, 1); all the formats above are always on. */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * Reports at most one symbol per scan, unlike ZBar, which returns every symbol it finds in a
     * frame. A second decode of the frame turned a quarter catches codes lying across it.
     */
    public int scanImage(Image image) {
        results = new ArrayList<Symbol>();
        Result result = decode(image.data, image.width, image.height);
        if (result == null) {
            byte[] turned = new byte[image.width * image.height];
            for (int y = 0; y < image.height; y++) {
                for (int x = 0; x < image.width; x++) {
                    turned[x * image.height + image.height - 1 - y] = image.data[y * image.width + x];
                }
            }
            result = decode(turned, image.height, image.width);
        }
        if (result != null) {
            results.add(new Symbol(type(result.getBarcodeFormat()), result.getText()));
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }

    private Result decode(byte[] y800, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(y800, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static int type(BarcodeFormat format) {
        switch (format) {
            case EAN_8: return Symbol.EAN8;
            case UPC_E: return Symbol.UPCE;
            case UPC_A: return Symbol.UPCA;
            case EAN_13: return Symbol.EAN13;
            case CODE_39: return Symbol.CODE39;
            case QR_CODE: return Symbol.QRCODE;
            case ITF: return Symbol.I25;
            default: return Symbol.CODE128;
        }
    }
}
