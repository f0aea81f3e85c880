package com.valdelia.kidsconstructiongame;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import promo.PromoServer;

/**
 * What a device does and Robolectric does not, shared by the start and the tests: Picasso's
 * provider, media info for the music players, and the promo stand-in reached through the JVM's
 * HTTPS proxy setting, so that the code's promo URLs stay as written, its certificate trusted.
 */
class Host {
    static HttpServer promoServer;
    static int promoProxyPort;

    static void prepare() throws Exception {
        // Registers Picasso's provider under the app-prefixed authority so Picasso can start.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.valdelia.kidsconstructiongame.com.squareup.picasso");
        // Every media source reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The server and its tunnel start once per JVM and serve all later tests.
        if (promoServer == null) {
            promoServer = PromoServer.start(new File("stubs/promo/files"));
            promoProxyPort = PromoServer.tunnel(promoServer);
            // Every HTTPS connection then accepts PromoServer's certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(PromoServer.tls.getSocketFactory());
        }
        // Set on every start, so each run's HTTPS requests go through the tunnel.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(promoProxyPort));
    }
}
