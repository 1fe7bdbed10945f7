/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package pis.android.rssplayer.androidtv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pis.android.rssplayer.androidtv.permission.C2D_MESSAGE";
    }
}
