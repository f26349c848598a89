/*
 * Shows the logged-in person's credential as one card: a CODE_39 barcode of the credential id,
 * then name with mail, company with job title, and the labelled credential id. The person is
 * loaded in onCreate, before onCreateView reads it. The barcode is drawn from a ZXing BitMatrix
 * into a bitmap, and its view height is set to a third of the screen width.
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.model.Person;

public class CredentialFragment extends DetailFragment {
    /**
     * Size requested from the barcode writer; the view's displayed height is reset later from the
     * screen width.
     */
    private static final float BARCODE_IMAGE_SIZE_HEIGHT = 100;
    private static final float BARCODE_IMAGE_SIZE_WIDTH = 300;
    /**
     * Opaque ARGB values used for set and unset barcode modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private ImageView mBarcodeImageView;
    private Person mPerson;
    private LinearLayout mCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so mPerson is ready before onCreateView builds the card.
        mPerson = Person.retrieveMyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater and the information layout are stored in inherited fields before the card
        // helpers run.
        mInflater = inflater;

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_credential_proof_title));

        View view = mInflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        mCardView = addCard();
        mCardView.addView(addBarcodeImageView());
        addCredentialInfoCard();

        return view;
    }

    private ImageView addBarcodeImageView() {

        mBarcodeImageView = new ImageView(getContext());
        try{
            // encodeAsBitmap returns null when the id is null or the writer rejects it, so the
            // image may be empty. Padding is applied only when encoding does not throw.
            Bitmap bitmap = encodeAsBitmap(mPerson.getCredentialId(), BarcodeFormat.CODE_39, (int)BARCODE_IMAGE_SIZE_WIDTH, (int)BARCODE_IMAGE_SIZE_HEIGHT);
            mBarcodeImageView.setImageBitmap(bitmap);

            mBarcodeImageView.setPadding((int) getContext().getResources().getDimension(R.dimen.home_cardMarginVertical),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_large),
                    (int) getContext().getResources().getDimension(R.dimen.home_cardMarginVertical),
                    0);
        }
        catch (WriterException e) {
            e.printStackTrace();
        }

        // The height given here is replaced by setBarcodeImageSizeProportion just below.
        mBarcodeImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setBarcodeImageSizeProportion();

        return mBarcodeImageView;
    }

    private void addCredentialInfoCard() {

        addText(mCardView, mPerson.getName(), mPerson.getMail());
        addText(mCardView, mPerson.getCompanyName(), mPerson.getJobTitle());
        addText(mCardView, ResourceManager.getString(R.string.login_credential_id_title), mPerson.getCredentialId());
    }

    /**
     * Sets the barcode view's height to a third of the display width; a 1080 px wide screen gives
     * a 360 px tall barcode.
     */
    private void setBarcodeImageSizeProportion (){

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float percentage = 0.33333333f; // one-third of screen width

        int maxHorizontalImageDimension = 0;
        maxHorizontalImageDimension = size.x;
        float p = maxHorizontalImageDimension*percentage;

        mBarcodeImageView.getLayoutParams().height = (int) p;
        mBarcodeImageView.requestLayout();
    }

    /**
     * Encodes contents with ZXing, adding a character set hint only when guessAppropriateEncoding
     * finds one. It returns null for null contents or when the writer throws
     * IllegalArgumentException. Each matrix cell becomes one black or white pixel, stored row by
     * row at offset y * width + x.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {

        if (contents == null) {
            return null;
        }
        Map<EncodeHintType,Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" if any character is above 0xFF. Otherwise it returns null, so no hint is set
     * and the writer uses its default character set.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
