/*
 * Decides whether a level may load, based on a remote flag and the device's connectivity.
 * isNetworkAvailable first reads block_no_inet from RemoteConfig. Unless that flag is true, it
 * reports a network without asking the system. Otherwise it inspects the active network, using
 * capabilities on API 23 and above and NetworkInfo below that.
 */
package app.ui.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.galnero.diff.services.RemoteConfig;

import image.fetch.ImageLoader;

import model.LevelData;

public final class NetworkUtils {

    public static boolean canLoad(Context context, LevelData levelData) {
        // A level can load with no network if its pictures are bundled or it is level 1 or less.
        return isNetworkAvailable(context) || levelData.imageNr <= ImageLoader.lastBundledImage(levelData.chapter) || levelData.number <= 1;
    }

    public static boolean isNetworkAvailable(Context context) {
        RemoteConfig remoteConfig = RemoteConfig.instance;
        // Throws NullPointerException here, outside the try, if the instance is null.
        remoteConfig.getClass();
        boolean blocksNoInet;
        try {
            blocksNoInet = remoteConfig.config.getBoolean("block_no_inet");
        } catch (Throwable th) {
            // Any failure reading the flag counts as false, which turns the connectivity check
            // off.
            blocksNoInet = false;
        }
        // the connection is only checked when the remote flag asks for it
        if (!blocksNoInet) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            Network n = cm.getActiveNetwork();
            if (n == null) {
                return false;
            }
            NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            // Null capabilities, or only transports outside these five, yield false.
            return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE));
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The network must be both available and connected; either one alone is not enough.
        return ni != null && ni.isAvailable() && ni.isConnected();
    }
}
