/*
 * Fetches the like, dislike and view counts of one YouTube video off the main thread and reports
 * them through a callback. The AsyncTask builds a YouTube Data API client from the access token,
 * using the app's package name as the application name. It then lists the video by id with its
 * statistics. Any exception, including an empty result list, becomes a null Stats. onPostExecute
 * turns a null Stats into onFail and passes any other result to onSuccess.
 */
package ru.prinoto.stickman.utils;

import android.os.AsyncTask;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoStatistics;
import com.lansatro.commons.utils.StaticContextHolder;

import java.util.List;

public class YoutubeUtils {

    public static void getLikes(String videoId, String token, final IVideoInfo callback) {

        new AsyncTask<String, Void, Stats>() {

            @Override
            protected Stats doInBackground(String... strings) {
                Stats retStats;
                try {
                    YouTube yt = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new GoogleCredential().setAccessToken(strings[1]))
                            .setApplicationName(StaticContextHolder.mCtx.getPackageName()).build();
                    YouTube.Videos.List listVideosRequest = yt.videos().
                            list("snippet,statistics,status").setId(strings[0]);

                    VideoListResponse listResponse = listVideosRequest.execute();
                    List<Video> videoList = listResponse.getItems();

                    if (videoList.isEmpty()) {
                        throw new Exception("Can't find a video with ID: " + strings[0]);
                    }

                    VideoStatistics s = videoList.get(0).getStatistics();
                    retStats = new Stats();
                    // intValue keeps only the low 32 bits of each count, so counts above
                    // Integer.MAX_VALUE do not fit.
                    retStats.mLikes = s.getLikeCount().intValue();
                    retStats.mDislikes = s.getDislikeCount().intValue();
                    retStats.mViews = s.getViewCount().intValue();

                } catch (Exception e) {
                    e.printStackTrace();
                    retStats = null;
                }
                return retStats;
            }

            @Override
            protected void onPostExecute(Stats stats) {
                // onPostExecute runs on the UI thread, so the callbacks may touch views.
                if (stats == null) {
                    callback.onFail();
                } else {
                    callback.onSuccess(stats);
                }
            }
        }.execute(videoId, token);
    }

    public static interface IVideoInfo {
        public void onSuccess(Stats stats);
        public void onFail();
    }

    public static class Stats {
        int mLikes;
        int mDislikes;
        int mViews;
    }

}
