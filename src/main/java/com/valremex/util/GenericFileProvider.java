/*
 * FileProvider subclass whose static helper turns a file path into a content URI, using the
 * package name plus a fixed suffix as authority, and returns null whenever getUriForFile throws.
 */
package com.valremex.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class GenericFileProvider extends FileProvider {
    public static Uri getFileUri(final Context context, final String filePath) {
        try {
            return getUriForFile(context, context.getPackageName() + ".com.bramerel.app.fileppp", new File(filePath));
        }
        catch (Exception e) {
            return null;
        }

    }
}
