package com.lorvelia.android.zxingScanner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.lorvelia.android.activity.CmCameraScanner;
import com.lorvelia.android.util.AppLog;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * QR scanner started for a result. It keeps the CM queue contract of CmCameraScanner and adds:
 * <ul>
 * <li>the clinic check: a ticket code ({@code yyyyMMdd|ticketNo|clinicCode|x|x}) whose clinic field
 * differs from the "clinicCode" extra ends with result code 3;</li>
 * <li>the QR registration mode, chosen by the "extFunction" extra (started from
 * WebAppInterface.openScanner): the scanned text must be a JWT; it is returned as "jwt_data" with
 * RESULT_OK, together with the "extClientID", "extRefID" and "extSystemFun" extras it was given.
 * Any other text ends with RESULT_FIRST_USER.</li>
 * </ul>
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends CmCameraScanner {

    /**
     * The code belongs to another clinic.
     */
    public static final int RESULT_ERROR_CLINIC = 3;

    /**
     * Index of the clinic code among the five "|" fields of a ticket code.
     */
    private static final int FIELD_CLINIC = 2;

    /**
     * CmCameraScanner's frame handler, which reads ticket codes (date check, decoction lookup).
     */
    private final Camera.PreviewCallback mTicketCb = previewCb;

    private ImageScanner mScanner;
    /**
     * Set once a frame ends the scan, so frames still arriving after finish() are dropped.
     */
    private boolean mDone = false;

    {
        // Frames come here first; ticket codes that pass the clinic check go on to mTicketCb.
        previewCb = new Camera.PreviewCallback() {
            // Field initializers and this block run in textual order, so mTicketCb already holds
            // the parent's handler here; moving the block above mTicketCb would make onFrame call
            // itself.
            public void onPreviewFrame(byte[] data, Camera camera) {
                onFrame(data, camera);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same settings as the scanner in CmCameraScanner, so both read a frame alike.
        mScanner = new ImageScanner();
        // Density 3 scans every third pixel line in each direction.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    private void onFrame(byte[] data, Camera camera) {
        if (mDone) {
            return;
        }
        String text = decode(data, camera);
        if (text == null) {
            return;
        }

        // Any decoded text ends a registration scan; the clinic check and the ticket handler are
        // skipped.
        if (isRegistrationScan()) {
            mDone = true;
            finishRegistration(text);
            return;
        }

        // Decoction receipts are sent to the server as they are, so only ticket codes are
        // checked against the clinic.
        if (getIntent().getStringExtra("cmDecoctDays") == null) {
            // With no limit, trailing empty fields are dropped: "d|t|c||" gives 3 fields and so
            // skips the clinic check.
            String[] fields = text.split("\\|");
            String clinicCode = getIntent().getStringExtra("clinicCode");
            // Text with any other number of fields, or a missing "clinicCode" extra, goes on to
            // the ticket handler unchecked.
            if (fields.length == 5 && clinicCode != null && !fields[FIELD_CLINIC].equals(clinicCode)) {
                AppLog.e("wrong clinic: " + fields[FIELD_CLINIC]);
                mDone = true;
                setResult(RESULT_ERROR_CLINIC);
                finish();
                return;
            }
        }

        mTicketCb.onPreviewFrame(data, camera);
    }

    /**
     * Reads the frame the way CmCameraScanner does (greyscale plane, same scan region). Returns
     * the first symbol's text, or null when there is none.
     */
    private String decode(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Y800 reads only the leading width × height luminance bytes of the preview frame.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);
        barcode.setCrop(120, 100, 250, 350);
        if (mScanner.scanImage(barcode) == 0) {
            return null;
        }
        // Only the first symbol is used when a frame holds several.
        for (Symbol sym : mScanner.getResults()) {
            return sym.getData();
        }
        return null;
    }

    private boolean isRegistrationScan() {
        return getIntent().getStringExtra("extFunction") != null;
    }

    /**
     * The three ext extras are copied as they came; an absent one is put as null.
     */
    private void finishRegistration(String text) {
        Intent in = getIntent();
        if (isJwt(text)) {
            Intent result = new Intent();
            result.putExtra("jwt_data", text);
            result.putExtra("extClientID", in.getStringExtra("extClientID"));
            result.putExtra("extRefID", in.getStringExtra("extRefID"));
            result.putExtra("extSystemFun", in.getStringExtra("extSystemFun"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }

    /**
     * True when the text is a signed JWT (header.payload.signature) whose header and claims parse
     * and whose time claims (exp, nbf) hold. The app has no key for the signature, so the
     * signature part is only required to be present; the server checks it when the token is
     * sent on.
     */
    private static boolean isJwt(String text) {
        // Limit -1 keeps trailing empty parts, so "a.b." gives three parts and fails on the empty
        // signature instead of looking like two.
        String[] parts = text.split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            return false;
        }
        try {
            // Cutting the signature but keeping the last dot hands the parser header.payload. with
            // no signature, so no key is needed.
            Jwts.parser().parse(text.substring(0, text.lastIndexOf('.') + 1));
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            AppLog.e("not a JWT: " + e.getMessage());
            return false;
        }
    }
}
