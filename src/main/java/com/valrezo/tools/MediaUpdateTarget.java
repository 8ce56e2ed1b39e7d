/*
 * Pairs a file with a content resolver and the MediaStore files and external images URIs, so
 * copyFile can remove the file's media entries and then drop the resolver.
 */
package com.valrezo.tools;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

@TargetApi(11)
public final class MediaUpdateTarget
{
    static final Uri filesUri = MediaStore.Files.getContentUri("external");
    final File file;
    final Uri imagesUri;
    ContentResolver resolver;

    public MediaUpdateTarget(ContentResolver resolver, File file)
    {
        this.file = file;
        this.resolver = resolver;
        imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
