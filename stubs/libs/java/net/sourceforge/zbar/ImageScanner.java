/*
 * Stand-in for ZBar's Java binding (native library, not on Maven): scans the cropped luminance
 * (Y) plane of an Image with zxing core's MultiFormatReader (QR and the common 1D formats).
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private static final List<BarcodeFormat> FORMATS = Arrays.asList(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.PDF_417);

    /** Settings per symbology (0 = all), then per setting. */
    private final Map<Integer, Map<Integer, Integer>> config = new HashMap<Integer, Map<Integer, Integer>>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Settings are stored but scanImage never reads them, so density and per-symbology switches
     * change nothing, unlike ZBar, where they set scan spacing and enable or disable symbologies.
     */
    public void setConfig(int symbology, int setting, int value) {
        Map<Integer, Integer> settings = config.get(symbology);
        if (settings == null) {
            settings = new HashMap<Integer, Integer>();
            config.put(symbology, settings);
        }
        settings.put(setting, value);
    }

    /** Returns how many symbols were found (0 when none); getResults then gives them. */
    public int scanImage(Image image) {
        String format = image.getFormat();
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            throw new UnsupportedOperationException("unsupported image format " + format + " (need Y800 or GREY)");
        }
        byte[] data = image.getData();
        if (data == null) {
            throw new IllegalStateException("image has no data");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (data.length < width * height) {
            throw new IllegalArgumentException("image data holds " + data.length + " bytes, "
                    + width + "x" + height + " needs " + (width * height));
        }
        List<Symbol> found = new ArrayList<Symbol>();
        if (image.getCropWidth() > 0 && image.getCropHeight() > 0) {
            LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    image.getCropX(), image.getCropY(), image.getCropWidth(), image.getCropHeight(), false);
            Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
            if (result == null) {
                result = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            }
            if (result == null) {
                // zxing's one-code QR detector misses some codes (about one in six of the
                // "date|job|clinic" receipts) that its many-code detector finds, as ZBar does.
                result = decodeQrAmongMany(new BinaryBitmap(new HybridBinarizer(source)));
            }
            if (result != null) {
                found.add(new Symbol(result.getText()));
            }
        }
        results = new SymbolSet(found);
        // At most one symbol is found, so this gives 0 or 1, while ZBar counts every symbol it
        // decodes in the image.
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private static Result decodeQrAmongMany(BinaryBitmap bitmap) {
        try {
            return new QRCodeMultiReader().decodeMultiple(bitmap)[0];
        } catch (NotFoundException e) {
            return null;
        }
    }

    private Result decode(BinaryBitmap bitmap) {
        try {
            return reader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
