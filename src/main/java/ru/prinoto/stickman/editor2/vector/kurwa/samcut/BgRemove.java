/*
 * Sends a bitmap to a background-removal HTTP service and decodes the reply as a bitmap. The
 * Bitmap overload shrinks the image, writes it as PNG to a fixed file in the app files directory
 * and hands that file to the File overload. The File overload posts the file as a multipart form
 * with 30-second timeouts and blocks the calling thread until the response arrives. The endpoint
 * comes from Endpoints under the key bgremove unless DEBUG_REMOVAL is non-null.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.samcut;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.Endpoints;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BgRemove {

    private static final String TAG = "bgremove";
    /**
     * Holds, in msg, the status code and body text of a failed reply as built in execute(File).
     */
    public static class CutServerException extends Exception {
        public String msg;

        public CutServerException(String msg) {
            this.msg = msg;
        }
    }

    public static final String DEBUG_REMOVAL = null;


    public static String endpoint() {
        if (DEBUG_REMOVAL != null) {
            return DEBUG_REMOVAL;
        }
        return Endpoints.get(TAG);
    }

    public static Bitmap execute(File bmpFile) throws IOException, CutServerException {

        // An empty or null endpoint shows an error toast and throws before any request is built.
        if (TextUtils.isEmpty(endpoint())) {
            UIUtils.niceToast("No endpoint", UIUtils.TOAST_KIND.ERROR);
            throw new IOException("No endpoint");
        }

        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", "image.png", RequestBody.create(MEDIA_TYPE_PNG, bmpFile))
                .build();

        Request request = new Request.Builder()
                .url(BgRemove.endpoint())
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();

        MediaType contentType = response.body().contentType();

        // Success needs both status 200 and a declared content type; the body is decoded without
        // checking which type it is, and a null from decodeStream is returned unchanged.
        if (response.code() == 200 && contentType != null) {
            InputStream is = response.body().byteStream();
            return BitmapFactory.decodeStream(is);
        } else {
            // For example, a 500 reply with the body text oops gives the message 500 : oops.
            String o = response.code() + " : " + response.body().string();
            throw new CutServerException(o);
        }
    }

    public static Bitmap execute(Bitmap bmpToRemoveFrom) throws IOException, CutServerException {

        // The image is shrunk to a budget of two million pixels, then written over to_cut.png on
        // each call.
        Bitmap resized = BitmapUtils.resizeToPixels(bmpToRemoveFrom, 2000_000L);
        File file = new File(StaticContextHolder.mCtx.getFilesDir(), "to_cut.png");
        resized.compress(Bitmap.CompressFormat.PNG, 100, Files.newOutputStream(file.toPath()));

        return BgRemove.execute(file);
    }
}
