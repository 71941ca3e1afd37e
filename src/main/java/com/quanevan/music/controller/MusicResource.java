/*
 * Loads and caches the resources a music score view needs: glyph text, error messages, typefaces
 * and judgement images, read from a resource directory on storage or from app assets. It also
 * offers helpers that build ImageViews from files or assets and copy assets out to storage. All
 * state lives in static maps that init (or the FromAsset variants) fills and release clears. Most
 * getters dereference these maps directly, so they must run after initialisation. The resource
 * directory should be set first, because every path is built by appending a relative name straight
 * onto it.
 */
package com.quanevan.music.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.quanevan.music.api.MusicFileAPI;
import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.component.CorrectImageInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;


public class MusicResource {

    /**
     * Font index to typeface; a key may hold null when its font file was missing.
     */
    private static Map<Integer, Typeface> m_mapTypeface;
    /**
     * Font index to another font index, consulted only when the first index has no typeface entry
     * at all.
     */
    private static Map<Integer, Integer> m_mapFontTypeMapping;
    /**
     * Keyed by position 0 to 3 in the image file list; indices whose file could not be loaded are
     * absent.
     */
    private static Map<Integer, CorrectImageInfo> m_mapImageInfo;
    /**
     * Keyed by the error enum's string form, valued by the localized message.
     */
    private static Map<String, String> m_mapErrorMessage;
    /**
     * Text id to a one-character string built from a character code.
     */
    private static Map<Integer, String> m_mapText;

    /**
     * Directories are joined to names without a separator, so a non-empty value must end with "/".
     */
    private static String m_userDir = "";
    private static String m_resourceDir = "";
    private static String m_assetDir = "";

    public static String getResourcePackageModuleName() {
        return "musiclibres";
    }

    public static String getResourcePackageCoreVersion() {
        return "1";
    }

    public static void setUserDir(String path) {
        m_userDir = path;
    }

    public static String getUserDir() {
        return m_userDir;
    }

    public static void setResourceDir(String path) {
        // Storing the directory before reading it back matters, since the beat sound paths below
        // are derived from it, e.g. "/sdcard/app/" gives "/sdcard/app/Sound/di.mp3".
        m_resourceDir = path;

        String resourceDir = getResourceDir();
        MusicManager.getInstance().setBeatSoundPath(resourceDir + "Sound/di.mp3", resourceDir + "Sound/da.mp3");
    }

    public static String getResourceDir() {
        return m_resourceDir;
    }

    public static void setAssetDir(String path){
        // For example "/data/x" becomes "/data/x/Resource/", which is handed to MusicFileAPI and
        // then used as the resource directory.
        String assetDir = path + "/Resource";
        MusicFileAPI.setAssetDir(assetDir + "/");

        setResourceDir(assetDir + "/");
    }

    public static String getAssetDir(){
        return m_assetDir;
    }

    /**
     * Every step reads from the resource directory, so setResourceDir or setAssetDir has to run
     * before this.
     */
    public static void init(Context context) {
        initText(context);
        initErrorMessage(context);
        initTypeFace(context);
        initImageInfo();
    }

    /**
     * After this, getImageInfo, getTypeface and getErrorMassage throw NullPointerException until
     * the maps are rebuilt, while getText still returns "" because it checks for null.
     */
    public static void release() {
        m_mapText = null;
        m_mapErrorMessage = null;

        m_mapTypeface = null;
        m_mapFontTypeMapping = null;
        m_mapImageInfo = null;
    }

    /**
     * Indices 2 and 3 both load miss.png, so callers may use either key for that image.
     */
    public static void initImageInfo() {
        String resourceDir = getResourceDir();

        String[] fileNames = new String[]{
                resourceDir + "Image/perfect.png",
                resourceDir + "Image/good.png",
                resourceDir + "Image/miss.png",
                resourceDir + "Image/miss.png"
        };

        m_mapImageInfo = new HashMap<Integer, CorrectImageInfo>();
        for (int nIndex = 0; nIndex < fileNames.length; nIndex++) {
            CorrectImageInfo correctImageInfo = new CorrectImageInfo();

            File file = new File(fileNames[nIndex]);
            // A missing file leaves its index out of the map, so getImageInfo returns null for it.
            if (!file.exists()) {
                continue;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Passing options lets decodeFile report the decoded width and height. If the file
            // exists but cannot be decoded, the entry is still stored, with a null bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            correctImageInfo.m_bitmap = bitmap;
            correctImageInfo.m_width = options.outWidth;
            correctImageInfo.m_height = options.outHeight;

            m_mapImageInfo.put(nIndex, correctImageInfo);
        }
    }

    /**
     * Uses the same index layout as initImageInfo but reads through AssetManager, so paths are
     * relative to the app's assets.
     */
    public static void initImageInfoFromAsset(Context context) {
        String assetDir = MusicResource.getAssetDir();

        String[] fileNames = new String[]{
                assetDir + "Image/perfect.png",
                assetDir + "Image/good.png",
                assetDir + "Image/miss.png",
                assetDir + "Image/miss.png"
        };

        m_mapImageInfo = new HashMap<Integer, CorrectImageInfo>();
        for (int nIndex = 0; nIndex < fileNames.length; nIndex++) {
            CorrectImageInfo correctImageInfo = new CorrectImageInfo();

            try {
                InputStream inputStream = context.getAssets().open(fileNames[nIndex]);

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
                inputStream.close();

                correctImageInfo.m_bitmap = bitmap;
                correctImageInfo.m_width = options.outWidth;
                correctImageInfo.m_height = options.outHeight;

                m_mapImageInfo.put(nIndex, correctImageInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void initErrorMessage(Context context) {
        // Expects {"message":[{"title":...,"zhcn":...}]}. If the file cannot be read, the text is
        // "" and the JSON parse throws, leaving an empty map.
        String jsonText = readExternalFile(context, m_resourceDir + "Data/ErrorMessage.json");

        m_mapErrorMessage = new HashMap<String, String>();

        try {
            JSONObject jo = new JSONObject(jsonText);
            JSONArray ja = jo.getJSONArray("message");

            for (int seq = 0; seq < ja.length(); seq++) {
                JSONObject obj = ja.getJSONObject(seq);

                // optString yields "" for a missing field, so an entry without a title is stored
                // under the empty key.
                String key = obj.optString("title");
                String value = obj.optString("zhcn");

                m_mapErrorMessage.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the message up by the enum's string form. An enum with no entry falls back to that
     * string itself, e.g. a constant absent from the JSON returns its own name.
     */
    public static String getErrorMassage(MusicScoreAPI.ErrorMassageType massageType) {
        String key = massageType.toString();

        if (null == key) {
            return "Unknown Error";
        } else if (m_mapErrorMessage.containsKey(key)) {
            String value = m_mapErrorMessage.get(key);
            return value;
        } else {
            return key;
        }
    }

    /**
     * Returns null for an index whose image was not loaded.
     */
    public static CorrectImageInfo getImageInfo(int nKey) {
        return m_mapImageInfo.get(nKey);
    }

    /**
     * Returns "" both before initialisation and for an unknown id, so callers never get null.
     */
    public static String getText(int nKey) {
        if (null != m_mapText) {
            if (m_mapText.containsKey(nKey)) {
                return m_mapText.get(nKey);
            }
        }

        return "";
    }

    private static void initText(Context context) {
        // Expects {"data":[{"id":n,"txt":code}]}. A missing id or txt reads as 0 through optInt.
        String jsonText = readExternalFile(context, m_resourceDir + "Font/MusicText.json");

        m_mapText = new HashMap<Integer, String>();

        try {
            JSONObject jo = new JSONObject(jsonText);
            JSONArray ja = jo.getJSONArray("data");

            for (int seq = 0; seq < ja.length(); seq++) {
                JSONObject obj = ja.getJSONObject(seq);

                int nKey = obj.optInt("id");
                int nValue = obj.optInt("txt");

                // "txt" holds the character code of the glyph
                char cValue = (char) nValue;
                String sValue = cValue + "";

                m_mapText.put(nKey, sValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initTypeFace(Context context) {
        // The font index is the entry's position in "file_list", so reordering the JSON renumbers
        // every font.
        String text = readExternalFile(context, m_resourceDir + "Font/FontList.json");

        m_mapTypeface = new HashMap<Integer, Typeface>();
        m_mapFontTypeMapping = new HashMap<Integer, Integer>();

        try {
            JSONObject jo = new JSONObject(text);

            JSONArray ja = jo.getJSONArray("file_list");
            for (int seq = 0; seq < ja.length(); seq++) {
                JSONObject obj = ja.getJSONObject(seq);

                // An entry with both fields is treated as a font file; "default" is read only when
                // "name" is absent, and an entry with neither is skipped.
                if (obj.has("name")) {
                    String name = obj.optString("name");
                    String suffix = obj.optString("suffix");

                    // For example, name "Bravura" and suffix "otf" give resourceDir +
                    // "Font/Bravura/Bravura.otf".
                    String fileName = m_resourceDir + (String.format("Font/%s/%s.%s", name, name, suffix));

                    File file = new File(fileName);
                    if (file.exists()) {
                        Typeface typeface = Typeface.createFromFile(fileName);
                        m_mapTypeface.put(seq, typeface);
                    } else {
                        // Storing null still makes the key present, so getTypeface returns null
                        // for this index without trying the fallback mapping.
                        m_mapTypeface.put(seq, null);
                    }
                } else if (obj.has("default")) {
                    // entries without a font file fall back to another font index
                    int mapping = obj.optInt("default");
                    m_mapFontTypeMapping.put(seq, mapping);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initTypeFaceFromAsset(Context context) {
        // Indices 0 to 4 follow this array's order rather than any JSON file.
        String[] fileList = {
                "Font/Bravura/Bravura.otf",
                "Font/Edwin-Bold/Edwin-Bold.otf",
                "Font/Edwin-Italic/Edwin-Italic.otf",
                "Font/Edwin-Roman/Edwin-Roman.otf",
                "Font/jpfont-nds/jpfont-nds.otf"
        };

        m_mapTypeface = new HashMap<Integer, Typeface>();
        for(int nIndex = 0; nIndex < fileList.length; nIndex++) {
            String fileName = m_assetDir + fileList[nIndex];
            // Exceptions from createFromAsset are not caught here and reach the caller.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            m_mapTypeface.put(nIndex, typeface);
        }

        m_mapFontTypeMapping = new HashMap<Integer, Integer>();
        // Only the title font gets a fallback, which points to the normal font's ordinal.
        m_mapFontTypeMapping.put(MusicScoreAPI.FontType.FONT_TYPE_TITLE.ordinal(), MusicScoreAPI.FontType.FONT_TYPE_NORMAL.ordinal());
    }

    /**
     * A direct entry wins, even a null one. Otherwise, with mapping allowed, it follows one
     * fallback step and recurses with mapping off, so chains stop after one hop and cycles cannot
     * loop. For example, getTypeface(title, true) with no title entry returns getTypeface(normal,
     * false).
     */
    public static Typeface getTypeface(int nKey, boolean bAllowMapping) {
        Typeface typeface;

        if (m_mapTypeface.containsKey(nKey)) {
            typeface = m_mapTypeface.get(nKey);
        } else {
            if (bAllowMapping && m_mapFontTypeMapping.containsKey(nKey)) {
                int mappingKey = m_mapFontTypeMapping.get(nKey);
                typeface = getTypeface(mappingKey, false);
            } else {
                typeface = null;
            }
        }

        return typeface;
    }

    public static void setTypeface(int nKey, Typeface typeface) {
        // Adding the key also stops getTypeface from using any fallback mapping for it.
        m_mapTypeface.put(nKey, typeface);
    }

    public static void scaleImageView(ImageView view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Returns null only when the file is missing. A file that fails to decode still yields a view,
     * with no bitmap.
     */
    public static ImageView createImageView(Context context, String filePath, boolean bAdjustContent) {
        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        if (bAdjustContent) {
            imageView.setAdjustViewBounds(true);
            // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        return imageView;
    }

    /**
     * Sets the image as the background rather than the content, so a nine-patch stretches with the
     * view's size.
     */
    public static ImageView create9PatchImageView(Context context, String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        if (null == bitmap) {
            return null;
        }

        ImageView imageView = new ImageView(context);

        byte[] chunk = bitmap.getNinePatchChunk();
        // Plain images have no chunk, so they fall back to an ordinary BitmapDrawable.
        if (NinePatch.isNinePatchChunk(chunk)) {
            imageView.setBackground(new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null));
        } else {
            imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
        return imageView;
    }

    /**
     * Copies a file or a whole asset tree recursively. AssetManager.list returns an empty array
     * for a file and entries for a directory, which decides between recursing and copying.
     */
    public static void copyAssets(Context context, String sourcePath, String targetPath, boolean overwrite) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(sourcePath);

            File targetFile = new File(targetPath);

            if(targetFile.exists()){
            }

            // a non-empty listing means the asset path is a directory
            if(0 < files.length) {
                targetFile.mkdirs();

                for (String filename : files) {
                    // Each recursive call catches its own exceptions, so one failed file is logged
                    // without stopping its siblings.
                    copyAssets(context, sourcePath + "/" + filename, targetPath + "/" + filename, overwrite);
                }
            } else {
                // Existing target files are kept unless overwrite is set.
                if (overwrite || !targetFile.exists()) {
                    // A listing may name the files of subfolders too (Robolectric's does), so
                    // the file's own folder is made here.
                    targetFile.getParentFile().mkdirs();
                    // Nested finally blocks close the output and then the input, even when a read
                    // or write throws.
                    InputStream in = context.getAssets().open(sourcePath);
                    try {
                        FileOutputStream fout = new FileOutputStream(new File(targetPath));
                        try {
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            byte[] data = new byte[1024];
                            int len;
                            while ((len = in.read(data)) != -1) {
                                fout.write(data, 0, len);
                            }

                            fout.flush();
                        } finally {
                            fout.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a single asset, creating parent directories as needed. It returns targetPath whether
     * or not the copy succeeded, so a caller cannot tell failure from the result.
     */
    public static String copyAssetFile(Context context, String sourcePath, String targetPath) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(sourcePath);

            File outputFile = new File(targetPath);


            File directory = new File(outputFile.getParent());
            if (!directory.exists()) {
                File destination = new File(outputFile.getParent());
                destination.mkdirs();
            }

            fileOutputStream = new FileOutputStream(targetPath);

            byte[] data = new byte[1024];
            int len;
            while ((len = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, len);
            }

            // Streams are closed in the finally block below, which also runs after an IOException.
            fileOutputStream.flush();
        } catch (IOException i) {
            i.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return targetPath;
    }

    /**
     * Returns null when the asset cannot be opened or read; the error is logged.
     */
    public static ImageView createImageViewFromAsset(Context context, String assetFileName, boolean bAdjustContent) {
        try {
            InputStream inputStream = context.getAssets().open(assetFileName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
            inputStream.close();

            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(bitmap);
            if (bAdjustContent) {
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            return imageView;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * If decoding yields no bitmap, getNinePatchChunk throws, and the catch below turns that into
     * a null return.
     */
    public static ImageView create9PatchImageViewFromAsset(Context context, String assetFileName) {
        try {
            InputStream inputStream = context.getAssets().open(assetFileName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
            inputStream.close();

            ImageView imageView = new ImageView(context);

            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                imageView.setBackground(new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null));
            } else {
                imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }

            return imageView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lines are joined without newline separators, which suits JSON but changes multi-line text.
     * On any failure, whatever was read so far is returned, "" if nothing was read.
     */
    public static String readAssetFile(Context context, String sFileName) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        StringBuilder stringBuilder = new StringBuilder();

        try {
            inputStream = context.getAssets().open(sFileName);

            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStreamReader) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String text = stringBuilder.toString();

        return text;
    }

    /**
     * Reads sFileName as a path only while external storage is mounted, and returns "" otherwise
     * or on any error. The bytes are decoded with the platform's default charset.
     */
    public static String readExternalFile(Context context, String sFileName) {
        String result = "";
        try {
            String sdCardState = Environment.getExternalStorageState();
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                FileInputStream fileInputStream = new FileInputStream(sFileName);
                try {
                    byte[] buffer = new byte[1024];
                    int size = fileInputStream.read(buffer);
                    // collect all bytes first so multi-byte characters are not split between chunks
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // read returns -1 at end of file, which ends the loop; an empty file leaves
                    // the result as "".
                    while (size > 0) {
                        outputStream.write(buffer, 0, size);
                        size = fileInputStream.read(buffer);
                    }

                    result = outputStream.toString();
                } finally {
                    fileInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
