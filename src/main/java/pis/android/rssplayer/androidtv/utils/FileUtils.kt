/*
 * Caches feed text as XML files, one per URL, in an RSS_FOLDER directory under a package-named
 * folder on external storage. saveRss and loadRss both go through getRssFile, which creates the
 * folders and an empty file on demand. checkFileExistenceTime and isRssFileExisted build the same
 * path but never create the file. isRssFileExisted also deletes a file once it is old enough, and
 * deleteRssFolder removes the whole cache.
 */
package pis.android.rssplayer.androidtv.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.util.Date

object FileUtils {
    private var RSS_FOLDER = "Rss"
    fun getAppFolder(context: Context): File {
        // mkdir makes only this one level, and its result is not checked.
        val appFolder = File(Environment.getExternalStorageDirectory(), context.packageName)

        if(!appFolder.exists()){
            appFolder.mkdir()
        }
        return appFolder
    }

    fun saveRss(context: Context, url: String, rss:String){
        val file = getRssFile(context, url)
        // Opening with append set to false truncates the file, so a shorter feed leaves no tail of
        // the previous one.
        val stream = FileOutputStream(file, false)
        try {
            stream.write(rss.toByteArray())
        }finally {
            // Flush and close run even when write throws, and the write exception still
            // propagates.
            stream.flush()
            stream.close()
        }
    }

    fun loadRss(context: Context, url: String): String {
        val file = getRssFile(context, url)
        // The whole file is read in one buffer sized from its length. String(bytes) decodes as
        // UTF-8, matching toByteArray in saveRss.
        val bytes = ByteArray(file.length().toInt())
        file.inputStream().use {
            it.read(bytes)
        }
        return String(bytes)
    }

    fun checkFileExistenceTime(context: Context, url: String): Long {
        val appFolder = getAppFolder(context)
        val rssFolder = File(appFolder, RSS_FOLDER)
        if(!rssFolder.exists())
            rssFolder.mkdir()
        val file = File(rssFolder, getRssFileName(url) + ".xml")
        if (file.exists())
            return file.lastModified()
        // The result is the file's last-modified epoch milliseconds, or -1 when no cached file
        // exists.
        return -1
    }

    fun isRssFileExisted(context: Context, url: String): Boolean {
        val appFolder = getAppFolder(context)
        val rssFolder = File(appFolder, RSS_FOLDER)
        if(!rssFolder.exists())
            rssFolder.mkdir()
        val file = File(rssFolder, getRssFileName(url) + ".xml")
        // Cached files older than the configured cache time are dropped
        if(file.exists()) {
            val oldDate = Date(file.lastModified())
            val minute = DateTimeUtils.differenceInMinute(oldDate)
            if(minute >= SettingUtils.cacheTime)
                file.delete()
        }
        // Reading exists() again after the possible delete makes the result false for an expired
        // file.
        return file.exists()
    }

    fun deleteRssFolder(context: Context){
        val appFolder = getAppFolder(context)
        val rssFolder = File(appFolder, RSS_FOLDER)
        if(rssFolder.exists())
            rssFolder.deleteRecursively()
    }

    private fun getRssFile(context: Context, url: String): File {
        val appFolder = getAppFolder(context)
        val rssFolder = File(appFolder, RSS_FOLDER)
        if(!rssFolder.exists())
            rssFolder.mkdir()
        val file = File(rssFolder, getRssFileName(url) + ".xml")
        if(!file.exists()){
            file.createNewFile()
        }
        return file
    }

    private fun getRssFileName(url: String): String {
        return url.removePrefix("http://").replace(".", "").replace("/", "")
    }
}
