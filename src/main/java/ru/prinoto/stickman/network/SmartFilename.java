/*
 * Sends an image file as the multipart form field "file" to a remote naming endpoint and returns
 * the response body as text. The call blocks the calling thread until the response arrives.
 */
package ru.prinoto.stickman.network;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SmartFilename {

    public static String call(File f) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(f, MediaType.parse("image/jpeg"));
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", requestBody)
                .build();

        Request request = new Request.Builder()
                .url("https://naming-service.example/genname")
                .post(multipartBody)
                .build();


        // Try-with-resources closes the response. A non-2xx status is turned into an IOException,
        // and network failures also propagate as IOException.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            return response.body().string();
        }
    }

}
