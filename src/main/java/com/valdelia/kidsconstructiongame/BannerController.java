/*
 * Fetches a remote text config that picks a link and a theme, downloads that theme's three dialog
 * images into static fields, and then asks MainActivity to build its exit dialog when the version
 * or saved choices call for it. startLoading runs LoadTask, whose background step calls loadConfig
 * before loadImages because the image URLs are built from the themeName that loadConfig sets.
 * onPostExecute then reads those static results on the UI thread. The static market URL fields are
 * set on each construction by initMarketUrls, and a Handler runnable rotates visibility among up
 * to three image views.
 */
package com.valdelia.kidsconstructiongame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class BannerController {
    String baseUrl = "https://www.appserver.example/android/";
    String endDialogUrl = "https://www.appserver.example/android/endDialog/";
    String configFileName = "kidsconstructiongame"+ "_EN" + ".txt";
    MainActivity activity;

    /**
     * Written by loadImages on the background thread and read in onPostExecute; each stays null
     * when its download fails.
     */
    public static Bitmap mainImage = null;
    public static Bitmap noImage = null;
    public static Bitmap yesImage = null;

    public static String appPackage = "com.valdelia.kidsconstructiongame";
    public static String marketPrefix;
    public static String marketSearchUrl;
    public static String targetUrl;

    int imageCount = 0;
    /**
     * 1-based index of the slide shown next; showSlide only reacts to 1, 2 or 3.
     */
    int currentIndex = 1;
    int slideDelay = 10; // in seconds

    public static int latestVersion = 0;
    public static String themeName;

    ImageView firstImageView = null;
    ImageView secondImageView = null;
    ImageView thirdImageView = null;

    Handler handler = new Handler();

    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            showSlide(currentIndex);
            // Cycles through 1..imageCount: with imageCount 3 the sequence is 1, 2, 3, 1, the
            // modulo wrapping and the +1 keeping it 1-based. The runnable re-queues itself, so one
            // post starts a repeating rotation every slideDelay seconds.
            currentIndex = currentIndex % imageCount + 1;
            handler.postDelayed(this, slideDelay * 1000);
        }
    };

    public BannerController(MainActivity activity) {
        this.activity = activity;
        initMarketUrls();
    }

    private void initMarketUrls() {
        try {
            // getPackageInfo throws when the store app is not installed, which selects the web
            // URLs in the catch; market: links only open with the store app present.
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
            marketPrefix = "market://details?id=";
            marketSearchUrl = "market://search?q=pub:SampleStudio";
        } catch (Exception e) {
            marketPrefix = "https://play.google.com/store/apps/details?id=";
            marketSearchUrl = "https://play.google.com/store/search?q=pub:SampleStudio";
        }
    }

    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = openHttpStream(url);
            if (inputStream != null) {
                // decodeStream yields null for data it cannot decode, so a non-image response also
                // leaves bitmap null; an IOException is logged and null is returned as well.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Returns the response body, or null when the server does not answer 200 OK.
    private InputStream openHttpStream(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Non-HTTP URL schemes give other connection types; rejecting them here keeps the cast
        // below valid.
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            // Redirects are followed before the status is read, so a redirected request is judged
            // by its final response code; any code other than 200 yields null rather than an error
            // stream.
            return httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK ? httpConnection.getInputStream() : null;
        } catch (Exception e) {
            // Every failure while connecting surfaces as one IOException whose message drops the
            // original cause.
            throw new IOException("Error connecting");
        }
    }

    /**
     * For index 1 to 3 shows exactly that view and hides the other two with GONE; views still null
     * are skipped, and any other index changes nothing.
     */
    public void showSlide(int index) {
        if (index == 1) {
            if (firstImageView != null)
                firstImageView.setVisibility(View.VISIBLE);
            if (secondImageView != null)
                secondImageView.setVisibility(View.GONE);
            if (thirdImageView != null)
                thirdImageView.setVisibility(View.GONE);
        } else if (index == 2) {
            if (firstImageView != null)
                firstImageView.setVisibility(View.GONE);
            if (secondImageView != null)
                secondImageView.setVisibility(View.VISIBLE);
            if (thirdImageView != null)
                thirdImageView.setVisibility(View.GONE);
        } else if (index == 3) {
            if (firstImageView != null)
                firstImageView.setVisibility(View.GONE);
            if (secondImageView != null)
                secondImageView.setVisibility(View.GONE);
            if (thirdImageView != null)
                thirdImageView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as unavailable; a
        // network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void loadImages() {
        // Only an empty theme name stops the downloads; the three files are named from the theme
        // plus _main, _no and _yes.
        if ("".equals(themeName))
            return;
        mainImage = downloadBitmap(endDialogUrl + themeName + "_main.png");
        noImage = downloadBitmap(endDialogUrl + themeName + "_no.png");
        yesImage = downloadBitmap(endDialogUrl + themeName + "_yes.png");
    }

    /**
     * A first line of 0 selects list mode: version, one ignored line, a count N, N target URLs,
     * then N theme names, with one random index used for both lists so target i always pairs with
     * theme i. Any other first line is itself the version, and the next line is a package name
     * used both as theme and, after marketPrefix, as the target link.
     */
    public void loadConfig() {
        String urlString = endDialogUrl + configFileName;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(urlString).openStream()))) {
            Random random = new Random();
            ArrayList<String> targetList = new ArrayList<String>();
            ArrayList<String> themeList = new ArrayList<String>();
            int itemCount;
            // A parse or network failure, or a count of 0 making nextInt throw, lands in the
            // catch; fields already assigned before it, such as latestVersion, keep their new
            // values.
            int choice = Integer.parseInt(reader.readLine());

            if (choice == 0) {
                latestVersion = Integer.parseInt(reader.readLine());
                // this line of the config is skipped
                reader.readLine();
                itemCount = Integer.parseInt(reader.readLine());
                // Example: with N = 2 the file holds 0, version, ignored line, 2, targetA,
                // targetB, themeA, themeB; nextInt(2) returning 1 picks targetB and themeB.
                for (int i = itemCount; i > 0; i--) {
                    targetList.add(reader.readLine());
                }
                for (int i = itemCount; i > 0; i--) {
                    themeList.add(reader.readLine());
                }
                int index = random.nextInt(itemCount);
                String target = targetList.get(index);
                themeName = themeList.get(index);
                targetUrl = target;
            } else {
                latestVersion = choice;
                themeName = reader.readLine();
                targetUrl = marketPrefix + themeName;
            }
        } catch (Exception e) {
            // config unavailable: keep the previous banner data
        }
    }

    public void startLoading() {
        // Each call starts a new LoadTask; the three nulls fill the unused varargs.
        new LoadTask().execute(null, null, null);
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The check runs off the UI thread before any request; with no network nothing is
            // loaded and the statics keep earlier values.
            if (isNetworkAvailable()) {
                loadConfig();
                loadImages();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(Void result) {
            // version 0: no config has loaded yet
            if (isNetworkAvailable() && latestVersion != 0) {
                // A version different from activity.getCode() clears the saved choice preferences
                // and shows the dialog; an unchanged version shows it only when getChoiceType() is
                // 0 and getNoCount() is below 1. Both branches need all three images, and the new
                // version is saved either way.
                if (latestVersion != activity.getCode()) {
                    activity.clearChoicePrefs();
                    if (mainImage != null && yesImage != null && noImage != null)
                        activity.buildExitDialog();
                } else if (activity.getChoiceType() == 0 && activity.getNoCount() < 1) {
                    if (mainImage != null && yesImage != null && noImage != null)
                        activity.buildExitDialog();
                }
                activity.saveCode(latestVersion);
            }
        }
    }
}
