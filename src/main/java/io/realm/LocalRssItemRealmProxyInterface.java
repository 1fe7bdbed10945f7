/*
 * Declares getter/setter pairs for an item's title, link, image URL, integer rssType, favorite
 * flag and its subtitles.
 */
package io.realm;

import pis.android.rssplayer.androidtv.data.local.models.LocalSubtitle;

public interface LocalRssItemRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public int realmGet$rssType();
    public void realmSet$rssType(int value);
    /**
     * Subtitles are returned as a RealmList of LocalSubtitle, not as a plain Java list.
     */
    public RealmList<LocalSubtitle> realmGet$subtitles();
    public void realmSet$subtitles(RealmList<LocalSubtitle> value);
    public boolean realmGet$favorite();
    public void realmSet$favorite(boolean value);
}
