/*
 * Picks images or videos from the system gallery, or takes a photo with the camera app, copies the
 * media into the app's cache, and calls back with local file paths. Each create() (or
 * getInstance(), get()) gives a new picker with its own Options. The setters and the many aliases
 * only change those options, and a pick method then launches the intent through
 * BaseActivity.startForResult. Result URIs are copied into cacheDir/media by copyToCache. Single
 * picks then pass through deliver, which drops an over-long video and crops an image to the first
 * aspect ratio. Multiple picks return their copied paths without those steps. The result handlers
 * read options when the result arrives, not when the pick starts.
 */
package com.quanevan.tyty.inst.customView.MedialSelector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.tyty.inst.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.ToastUtils;
import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * 选图片、视频或拍照：用系统的相册和相机取得媒体，复制到应用的缓存目录，回调给出本地文件路径
 * （取消时为 null，多选时是路径列表）。设了宽高比的图片会按第一个比例从中间裁剪。
 * 每次 create()（getInstance()、get() 同）得到一个新的选择器，设置只对这一次有效。
 */
public class MediaPicker {
    /** 选什么 */
    public enum MediaType {
        image,
        video
    }

    /** How one pick is made. */
    public static class Options {
        public MediaType mediaType = MediaType.image;
        /** How many items a multiple pick keeps at most. */
        public int maxCount = 1;
        /** Width / height ratios; a picked or taken image is cut to the first one. */
        public float[] aspectRatios;
        /** The longest video, in seconds; 0 is no limit. */
        public int maxDuration;
    }

    /**
     * Belongs to this picker only; setOptions swaps in the given object rather than copying it.
     */
    private Options options = new Options();

    public static MediaPicker create() {
        return new MediaPicker();
    }

    public static MediaPicker getInstance() {
        return create();
    }

    public static MediaPicker get() {
        return create();
    }

    // ---------- 设置 ----------

    /** One image, as it is. */
    public static Options defaultConfig() {
        return new Options();
    }

    public static Options defaultOptions() {
        return defaultConfig();
    }

    public static MediaType defaultMediaType() {
        return MediaType.image;
    }

    public static MediaType[] imageTypes() {
        return new MediaType[]{MediaType.image};
    }

    public static MediaType imageFilter() {
        return MediaType.image;
    }

    /** Square, as covers and logos are. */
    public static float[] defaultAspectRatios() {
        return new float[]{1f};
    }

    public MediaPicker setOptions(Options options) {
        // null falls back to a fresh default Options.
        this.options = options != null ? options : defaultConfig();
        return this;
    }

    public MediaPicker options(Options options) {
        return setOptions(options);
    }

    /** Back to the default options. */
    public MediaPicker init() {
        return setOptions(defaultConfig());
    }

    public MediaPicker configure() {
        return init();
    }

    public MediaPicker setMediaType(MediaType mediaType) {
        options.mediaType = mediaType;
        return this;
    }

    /** The first type is picked. */
    public MediaPicker setMediaTypes(MediaType... mediaTypes) {
        if (mediaTypes != null && mediaTypes.length > 0) {
            options.mediaType = mediaTypes[0];
        }
        return this;
    }

    public MediaPicker singleImage() {
        options.mediaType = MediaType.image;
        options.maxCount = 1;
        return this;
    }

    public MediaPicker setSingle(boolean single) {
        // Integer.MAX_VALUE stands for no limit.
        options.maxCount = single ? 1 : Integer.MAX_VALUE;
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        options.maxCount = maxCount;
        return this;
    }

    /** Crops images to the set ratios, or to defaultAspectRatios() when none are set. */
    public MediaPicker enableCrop() {
        if (options.aspectRatios == null || options.aspectRatios.length == 0) {
            options.aspectRatios = defaultAspectRatios();
        }
        return this;
    }

    public MediaPicker setAspectRatios(float... aspectRatios) {
        options.aspectRatios = aspectRatios;
        return this;
    }

    /** seconds */
    public MediaPicker setMaxDuration(int maxDuration) {
        options.maxDuration = maxDuration;
        return this;
    }

    /** Starts a multiple pick of one type. */
    public MultiPick filter(MediaType mediaType) {
        options.mediaType = mediaType;
        // A multiple pick starts unlimited; MultiPick.limit can narrow it.
        options.maxCount = Integer.MAX_VALUE;
        return new MultiPick(this);
    }

    /** A pick of several items; the callback gets their paths (empty when nothing was picked). */
    public static class MultiPick {
        private final MediaPicker picker;

        MultiPick(MediaPicker picker) {
            this.picker = picker;
        }

        public MultiPick limit(int maxCount) {
            picker.options.maxCount = maxCount;
            return this;
        }

        public void pick(BaseActivity activity, ResultCallback<List<String>> callback) {
            picker.pickImages(activity, callback);
        }
    }

    // ---------- 选择 ----------

    /** One item of the set type from the gallery. */
    public void pick(BaseActivity activity, ResultCallback<String> callback) {
        // The callback below reads options.mediaType again, so the type still in place when the
        // result comes back decides the suffix and checks.
        String type = options.mediaType == MediaType.video ? "video/*" : "image/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        activity.startForResult(intent, (resultCode, data) -> {
            String path = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // The suffix follows the requested type, not the picked file's actual format.
                path = copyToCache(activity, data.getData(), options.mediaType == MediaType.video ? ".mp4" : ".jpg");
            }
            deliver(activity, path, callback);
        });
    }

    public void pickImage(BaseActivity activity, ResultCallback<String> callback) {
        options.mediaType = MediaType.image;
        pick(activity, callback);
    }

    public void pickPhoto(BaseActivity activity, ResultCallback<String> callback) {
        pickImage(activity, callback);
    }

    public void pickFromAlbum(BaseActivity activity, ResultCallback<String> callback) {
        pickImage(activity, callback);
    }

    public void show(BaseActivity activity, ResultCallback<String> callback) {
        pickImage(activity, callback);
    }

    public void pickVideo(BaseActivity activity, ResultCallback<String> callback) {
        options.mediaType = MediaType.video;
        pick(activity, callback);
    }

    /** Several items of the set type (images by default) from the gallery, at most maxCount. */
    public void pickImages(BaseActivity activity, ResultCallback<List<String>> callback) {
        String type = options.mediaType == MediaType.video ? "video/*" : "image/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is asked for only when more than one item may be kept.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.maxCount > 1);
        activity.startForResult(intent, (resultCode, data) -> {
            // The callback always gets a list, empty on cancel or failure.
            List<String> paths = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = new ArrayList<>();
                // Several selected items come back as ClipData; a single item may come only
                // through getData.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    // Items beyond maxCount are dropped, and failed copies are skipped without
                    // counting. With maxCount 3 and five items where the second fails, the first,
                    // third and fourth are kept.
                    if (paths.size() >= options.maxCount) {
                        break;
                    }
                    String path = copyToCache(activity, uri, options.mediaType == MediaType.video ? ".mp4" : ".jpg");
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
            // Multiple picks skip deliver, so they get no crop and no duration check.
            if (callback != null) {
                callback.onResult(paths);
            }
        });
    }

    /** A photo from the camera. */
    public void takePhoto(BaseActivity activity, ResultCallback<String> callback) {
        options.mediaType = MediaType.image;
        // No output URI is given, so the camera app may return only a small bitmap in the "data"
        // extra, which is then saved as a JPEG.
        activity.startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), (resultCode, data) -> {
            String path = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getData() != null) {
                    path = copyToCache(activity, data.getData(), ".jpg");
                } else {
                    Bundle extras = data.getExtras();
                    Object thumbnail = extras != null ? extras.get("data") : null;
                    if (thumbnail instanceof Bitmap) {
                        path = saveBitmap(activity, (Bitmap) thumbnail);
                    }
                }
            }
            deliver(activity, path, callback);
        });
    }

    public void captureImage(BaseActivity activity, ResultCallback<String> callback) {
        takePhoto(activity, callback);
    }

    // ---------- 本机歌曲 ----------

    public List<SongModel> getSongs(Context context) {
        return SongLibraryManager.getInstance().querySongs(context);
    }

    public List<SongModel> getSongList(Context context) {
        return getSongs(context);
    }

    // ---------- 内部 ----------

    /** Applies the video length limit or the image crop, then calls back. */
    private void deliver(Context context, String path, ResultCallback<String> callback) {
        // An over-long video is deleted and the callback gets null. The toast shows the limit in
        // whole minutes, at least 1, so 45 or 90 seconds both show 1.
        if (path != null && options.mediaType == MediaType.video && options.maxDuration > 0
                && videoSeconds(path) > options.maxDuration) {
            ToastUtils.show(context, String.format(ResourceUtil.getString(R.string.area_g2_video_too_long),
                    Math.max(1, options.maxDuration / 60)));
            new File(path).delete();
            path = null;
        }
        // Only images are cropped, and only to the first ratio.
        if (path != null && options.mediaType == MediaType.image && options.aspectRatios != null
                && options.aspectRatios.length > 0) {
            path = crop(context, path, options.aspectRatios[0]);
        }
        if (callback != null) {
            callback.onResult(path);
        }
    }

    private static long videoSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes in milliseconds and is truncated to seconds. An unknown duration
            // or a read error gives 0, which passes the length check.
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // release() declares IOException on newer API levels; a failure here is ignored.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // 已经释放
            }
        }
    }

    /** The middle part of the image with width / height = ratio; the image as it is if it can't be read. */
    private static String crop(Context context, String path, float ratio) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || ratio <= 0) {
            return path;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        // Tries the full width first, then falls back to the full height. For 4000x3000 with ratio
        // 1, the height 4000 is too tall, so the crop is 3000x3000 at x 500. For 1000x1000 with
        // ratio 16/9, the crop is 1000x563 at y 218.
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        // An image already in that shape keeps its original file.
        if (cropWidth == width && cropHeight == height) {
            return path;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        String croppedPath = saveBitmap(context, cropped);
        // If saving fails, the uncropped path is returned.
        return croppedPath != null ? croppedPath : path;
    }

    private static File newCacheFile(Context context, String suffix) {
        File dir = new File(context.getCacheDir(), "media");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The random part keeps names apart when several files are made in the same millisecond.
        return new File(dir, "media_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + suffix);
    }

    private static String copyToCache(Context context, Uri uri, String suffix) {
        File file = newCacheFile(context, suffix);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, which gives a null path.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }

    static String saveBitmap(Context context, Bitmap bitmap) {
        File file = newCacheFile(context, ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
