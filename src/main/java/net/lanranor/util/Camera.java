/*
 * Starts the system camera to save a photo as IMG_<name>.jpg in a folder under the app's external
 * cache. The file is shared through a FileProvider whose authority is the package name plus
 * ".provider". The result arrives in the fragment's onActivityResult with request code 100. The
 * folder path is worked out on the first call and kept in static fields for later calls.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import net.lanranor.AppgradeApplication;

public class Camera {

    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public final static String POS_FIX= ".jpg";
    public static String sFolder;
    public static String sPreFix;

    public static void start (Fragment fragment, String name) {
        takePhoto(fragment,name);
    }

    private static void takePhoto(Fragment fragment, String name) {

        // sPreFix is null only before the first call. After that, the folder chosen then is
        // reused, whichever fragment calls.
        if(sPreFix == null) {
            sFolder = fragment.getActivity().getPackageResourcePath();
            configureFile();
        }

        Context context = AppgradeApplication.getContext();
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = FileProvider.getUriForFile(
                context, context.getApplicationContext().getPackageName() + ".provider", new File(sPreFix+ name + POS_FIX));
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        fragment.startActivityForResult(mIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private static void configureFile () {
        Context context = AppgradeApplication.getContext();
        File folder = new File(context.getExternalCacheDir(), sFolder);

        if(!folder.exists()) {
            folder.mkdirs();
        }
        // With name "42" the photo path becomes <folder>/IMG_42.jpg.
        sPreFix = folder.getPath() + File.separator + "IMG_";

    }
}
