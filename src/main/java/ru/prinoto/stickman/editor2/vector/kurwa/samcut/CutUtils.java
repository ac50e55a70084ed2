/*
 * Checks a cutting service URL through an RxJava Single that runs a GET request on the io
 * scheduler and maps the reply to ERROR, LIMITED or OK. A null URL and any thrown exception both
 * yield ERROR rather than an error signal.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.samcut;

import android.util.Log;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CutUtils {
    public static enum PING_RESULT {
        ERROR, LIMITED, OK
    }

    private static final String TAG = "CutUtils";

    public static Single<PING_RESULT> ping(String url) {
        if (url == null) {
            Log.w(TAG, "no url");
            return Single.just(PING_RESULT.ERROR);
        }
        return Single.fromCallable(() -> {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = client.newCall(request).execute();

            PING_RESULT res;
            // 429 is tested before isSuccessful so that rate limiting is reported as LIMITED
            // rather than ERROR.
            if (response.code() == 429) {
                res= PING_RESULT.LIMITED;
            } else if (!response.isSuccessful()) {
                res =  PING_RESULT.ERROR;
            } else if (response.code() == 200) {
                res =  PING_RESULT.OK;
            } else {
                // Other 2xx codes reach here; fromCallable treats a null return as an error, so
                // onErrorReturnItem turns this case into ERROR.
                res = null;
            }

            response.close();

            return res;
        }).onErrorReturnItem(PING_RESULT.ERROR)
          .subscribeOn(Schedulers.io())
        ;
    }
}
