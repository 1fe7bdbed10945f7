/*
 * Stores RSS channels and favorite RSS items in Realm. Reads run an async query on RealmManager's
 * shared Realm and pass the loaded rows to a callback once. Most writes run as async transactions
 * on a background Realm. editChannel and copyChannel open and close their own default instance on
 * the caller's thread.
 */
package pis.android.rssplayer.androidtv.data.local

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmResults

import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem
import java.util.UUID

object LocalRepository {

    /**
     * The listener removes itself on the first change, which delivers the loaded results, so
     * onGetDataFinished fires only once.
     */
    fun getChannels(onGetDataFinished: (RealmList<LocalChannel>) -> Unit) {
        val channels = RealmManager.instance.getRealm()
                .where(LocalChannel::class.java).findAllAsync()
        channels.addChangeListener(object : RealmChangeListener<RealmResults<LocalChannel>> {
            override fun onChange(t: RealmResults<LocalChannel>) {
                channels.removeChangeListener(this)
                val foundChannels = RealmList<LocalChannel>()
                foundChannels.addAll(t)
                onGetDataFinished(foundChannels)
            }
        })
    }

    /**
     * The caller's channel object may have its id replaced, and the caller sees the new id
     * afterwards.
     */
    fun insertChannel(channel: LocalChannel) {
        RealmManager.instance.getRealm()
                .executeTransactionAsync(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        var foundChannel: LocalChannel?
                        do {
                            // If the id and the first fresh UUID are both taken, the loop makes
                            // three lookups before copying.
                            foundChannel = realm.where(LocalChannel::class.java)
                                    .equalTo("id", channel.id).findFirst()
                            // A taken id is replaced by a fresh one, so the channel gets its own row.
                            if (foundChannel != null) channel.id = UUID.randomUUID().toString()
                        } while (foundChannel != null)
                        realm.copyToRealm(channel)
                    }
                })
    }

    /**
     * Runs synchronously on the calling thread. It copies only link and title onto the stored row
     * with the same id, and an unknown id changes nothing.
     */
    fun editChannel(modifiedChannel: LocalChannel) {
        val outsideRealm = Realm.getDefaultInstance()
        outsideRealm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                val channel = realm.where(LocalChannel::class.java).equalTo("id", modifiedChannel.id)
                        .findFirst()
                if (channel != null) {
                    channel.link = modifiedChannel.link
                    channel.title = modifiedChannel.title
                }
            }
        })
        outsideRealm.close()
    }

    /**
     * Deletes only the first channel whose link matches; no match is a no-op.
     */
    fun deleteChannel(link: String) {
        RealmManager.instance.getRealm()
                .executeTransactionAsync(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        val channel = realm.where(LocalChannel::class.java)
                                .equalTo("link", link).findFirst()
                        channel?.deleteFromRealm()
                    }
                })
    }

    /**
     * copyFromRealm returns a detached copy, so the result stays readable after the temporary
     * instance closes.
     */
    fun copyChannel(channel: LocalChannel): LocalChannel {
        val realm = Realm.getDefaultInstance()
        val copiedChannel = realm.copyFromRealm(channel)
        realm.close()
        return copiedChannel
    }

    /**
     * copyToRealmOrUpdate inserts the item or overwrites it by primary key. The callback runs
     * inside the transaction body on the background thread, before the commit.
     */
    fun insertFavorite(rssItem: LocalRssItem, onFavoriteSuccess: () -> Unit) {
        RealmManager.instance.getRealm()
                .executeTransactionAsync(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        realm.copyToRealmOrUpdate(rssItem)
                        onFavoriteSuccess()
                    }
                })
    }

    /**
     * Same one-shot pattern as getChannels, limited to items whose favorite flag is true.
     */
    fun getFavorites(onGetDataFinished: (RealmList<LocalRssItem>) -> Unit) {
        val favorites = RealmManager.instance.getRealm()
                .where(LocalRssItem::class.java).equalTo("favorite", true).findAllAsync()
        favorites.addChangeListener(object : RealmChangeListener<RealmResults<LocalRssItem>> {
            override fun onChange(t: RealmResults<LocalRssItem>) {
                favorites.removeChangeListener(this)
                val results = RealmList<LocalRssItem>()
                results.addAll(t)
                onGetDataFinished(results)
            }

        })
    }

    /**
     * The result belongs to the given realm and is usable only on its thread while it stays open.
     * The method returns null when no link matches.
     */
    fun findFavorite(realm: Realm, link: String): LocalRssItem? {
        return realm.where(LocalRssItem::class.java).equalTo("link", link).findFirst()
    }

    fun removeFavorite(link: String, onRemoveFavoriteSuccess: () -> Unit) {
        RealmManager.instance.getRealm()
                .executeTransactionAsync(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        val foundItem = realm.where(LocalRssItem::class.java)
                                .equalTo("link", link).findFirst()
                        foundItem?.deleteFromRealm()

                        // The re-query decides the callback, which runs only if no item with this
                        // link remains. If two items share a link, one is deleted, the other is
                        // found, and the callback is skipped. If no item existed to begin with,
                        // the callback still runs.
                        val deletedItem = realm.where(LocalRssItem::class.java)
                                .equalTo("link", link).findFirst()
                        deletedItem ?: onRemoveFavoriteSuccess()
                    }
                })
    }
}
