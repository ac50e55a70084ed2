/*
 * Asks a segmentation HTTP service to cut an object out of a bitmap, selected by two points. cut
 * saves the bitmap to a temporary file, posts it with the coordinates x1, y1, x2 and y2 as a
 * multipart form, and blocks until the reply arrives. A 429 reply throws RateLimitException and
 * any other non-200 reply throws IOException. A PNG reply is streamed to image.png in the app
 * files directory and null is returned, while any other body is returned as text.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.samcut;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.Endpoints;
import com.lansatro.commons.utils.StaticContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Samcut {

    private static final String TAG = "Samcut";

    /**
     * Thrown only for a 429 reply, which sets throttling apart from the IOException thrown for
     * other non-200 codes.
     */
    public static class RateLimitException extends Exception {

    }

    public static String endpoint() {
        return Endpoints.get("segment");
    }

    public static String cut(Bitmap bitmap, Point p1, @Nullable Point p2) throws Exception {

        File bmpFile = new File(BitmapUtils.tempSave(bitmap, "tocut"));

        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // Coordinates go as decimal text fields; e.g. a first point at 120, 45 gives x1 as 120 and
        // y1 as 45.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("x1", p1.x + "")
                .addFormDataPart("y1", p1.y + "")
                .addFormDataPart("x2", p2.x + "")
                .addFormDataPart("y2", p2.y + "")
                .addFormDataPart("image", "image.png", RequestBody.create(MEDIA_TYPE_PNG, bmpFile))
                .build();

        Request request = new Request.Builder()
                .url(endpoint())
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();

        // Checked before the general status test so that throttling gets its own exception type.
        if (response.code() == 429) {
            throw new RateLimitException();
        }

        if (response.code() != 200) {
            throw new IOException("Error: " + response);
        }

        MediaType contentType = response.body().contentType();

        // Only a content type of exactly image/png takes the file branch; a missing type or any
        // other type falls through to the text branch.
        if (contentType != null && "image".equals(contentType.type()) && "png".equals(contentType.subtype())) {
            InputStream is = response.body().byteStream();

            File outputFile = new File(StaticContextHolder.mCtx.getFilesDir(), "image.png");

            // Copies in 4096-byte chunks, overwriting image.png on each call; try-with-resources
            // closes the output stream even if a write throws.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            }

            Log.d(TAG, "PNG image saved to: " + outputFile.getAbsolutePath());
            // Success leaves its result in image.png, so null here means the output is on disk,
            // while a non-null return is the service's text reply.
            return null;
        } else {
            // The non-PNG body is printed to standard output and also returned to the caller.
            String string = response.body().string();
            System.out.println(string);
            return string;
        }
    }
}
