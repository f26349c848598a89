/*
 * Base for fragments that attach a photo. A pick runs from showChooser to takePhoto, which may
 * need a round trip for the camera permission first, or to pickFromGallery. onActivityResult then
 * finds a file path, decodes it through BitmapUtils and passes the bitmap to the subclass. The
 * camera result is matched to its file only through mPhotoPath, which is kept in the saved state
 * so that it survives the fragment being recreated while the camera is open.
 */
package net.lanranor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

/**
 * Base for screens that attach a photo: showChooser lets the user take one with the camera or pick
 * one from the gallery; the decoded bitmap (at most BitmapUtils.MAX_SIZE a side) is kept in
 * mImageChosen and handed to configImageChosen.
 */
public abstract class ImagePickerFragment extends ContentFragment {

    /**
     * This code must differ from Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, because
     * onActivityResult tells the source apart by request code alone.
     */
    public static final int GALLERY_REQUEST_CODE = 101;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 102;
    private static final String PHOTO_PATH = "photo_path";

    protected Bitmap mImageChosen;
    /**
     * The file path the camera was told to write to, set in takePhoto and read when the camera
     * result arrives.
     */
    private String mPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path of a pending camera capture after the fragment is recreated, for
        // example while the camera app was in front.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, mPhotoPath);
    }

    protected void showChooser() {
        String[] options = {ResourceManager.getString(R.string.image_picker_camera),
                ResourceManager.getString(R.string.image_picker_gallery)};
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.image_picker_title))
                .setItems(options, (dialog, which) -> {
                    // Index 0 is the camera because it comes first in options.
                    if (which == 0) {
                        takePhoto();
                    } else {
                        pickFromGallery();
                    }
                })
                .show();
    }

    private void takePhoto() {
        // A declared CAMERA permission must be granted before the capture intent may be sent.
        if (declaresCameraPermission() && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which calls takePhoto again when
            // the permission is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            return;
        }
        // The current time in milliseconds names the file, so each capture gets a new name.
        String name = String.valueOf(System.currentTimeMillis());
        Camera.start(this, name);
        // The path is built from the same name with Camera's sPreFix and POS_FIX, and it is set
        // before any result can be delivered, so onActivityResult reads the matching file.
        mPhotoPath = Camera.sPreFix + name + Camera.POS_FIX;
    }

    /**
     * Returns false when the package info cannot be read, and takePhoto then skips the runtime
     * permission check.
     */
    private boolean declaresCameraPermission() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from an interrupted request, does nothing, and the user has
        // to choose again.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves mImageChosen as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The camera's image is read from the remembered path, not from data.
            path = mPhotoPath;
        } else if (requestCode == GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
            // Gallery content comes as a content Uri rather than a file, so it is copied first;
            // the result is null when nothing could be copied.
            path = copyToCache(data.getData());
        }
        // The existence check also covers a camera that reported success without writing the file.
        if (path == null || !new File(path).exists()) {
            return;
        }
        // The image is scaled down to fit within BitmapUtils.MAX_SIZE on each side; a null bitmap
        // leaves the previous image in place.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(path, BitmapUtils.MAX_SIZE, BitmapUtils.MAX_SIZE);
        if (bitmap != null) {
            mImageChosen = bitmap;
            configImageChosen(bitmap);
        }
    }

    /**
     * Copies the picked content to a cache file, so it is decoded (and its EXIF rotation read) the
     * same way as a camera photo.
     */
    private String copyToCache(Uri uri) {
        // The file name is always the same, so each gallery pick overwrites the previous copy.
        File file = new File(getActivity().getCacheDir(), "IMG_gallery" + Camera.POS_FIX);
        // try-with-resources closes both streams on every path, including the early return.
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // When the resolver gives no stream, the empty file already created stays in the
            // cache, but its path is not returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * Called from onActivityResult with the new bitmap, after mImageChosen has already been set to
     * it.
     */
    protected abstract void configImageChosen(Bitmap imageChosen);

    protected abstract void showNoConnectionDialog();
}
