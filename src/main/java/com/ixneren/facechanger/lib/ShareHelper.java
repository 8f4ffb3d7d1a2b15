package com.ixneren.facechanger.lib;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.facechanger.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ShareHelper {
    static void shareImages(Context context, ArrayList<Uri> uris) {
        String shareTextTemplate = context.getString(R.string.share_text);
        // share_text has a format placeholder, which is filled with the app name.
        String text = String.format(shareTextTemplate, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(AndroidUtil.createShareImagesIntent(context, uris, text), null)); 
    }
    
    // Return true if everything went ok. False otherwise.
    static boolean saveToGallery(Context context, List<String> fileNames) {
        String[] galleryPaths = new String[fileNames.size()];
        
        // Stops at the first failure. Images added before it stay in the gallery but are never
        // scanned. An empty list returns true.
        for(int i = 0; i < fileNames.size(); i++) {
            String pictureFileFullPath = Files.getPicPath(context, fileNames.get(i));
            try {
                galleryPaths[i] = AndroidUtil.addImageToGallery(context, pictureFileFullPath);
                AnalyticsFactory.getInstance().sendBooleanEvent("publishToGallerySuccessful", true);
            } catch (IOException e) {
                AnalyticsFactory.getInstance().sendBooleanEvent("publishToGallerySuccessful", false);
                return false;
            }
        }
        // Scanning runs only after every image was added.
        MediaScannerConnection.scanFile(context, galleryPaths, null, null);
        return true;
    }

}
