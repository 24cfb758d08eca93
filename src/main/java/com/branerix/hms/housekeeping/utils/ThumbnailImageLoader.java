package com.branerix.hms.housekeeping.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes image files as small bitmaps on a background thread and shows them in an ImageView.
 * The path is kept as the view's tag, so a row view recycled for another file before the decode
 * ends does not get the old picture.
 */
public class ThumbnailImageLoader {

    private static final int THUMBNAIL_SIZE_DP = 100;
    private final int thumbnailSize;

    public ThumbnailImageLoader(Context context) {
        thumbnailSize = (int) (THUMBNAIL_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A file that does not decode as an image leaves the view as it is.
     */
    public void loadImage(String absolutePath, ImageView imageView) {
        imageView.setTag(absolutePath);
        new DecodeTask(imageView, thumbnailSize).execute(absolutePath);
    }

    private static class DecodeTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final int size;
        private String path;

        DecodeTask(ImageView imageView, int size) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // The largest power of two that keeps both sides at or above the thumbnail size.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            if (bitmap != null && imageView != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
