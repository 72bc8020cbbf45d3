/*
 * Handles festival launch resources for the launch screen. fesDownload stores the server's
 * "allfes" array in ConfigStore under allFestivalLanuch. When that array differs from the stored
 * copy, it deletes the directories of beans dropped from the list and downloads the current ones;
 * without the key it defers to the base class. getShowFesBean reads the stored list back and
 * randomly picks one bean whose time window contains now and whose platform-specific config key
 * holds "1".
 */
package com.quaralia.workarea.bzt.service

import android.text.TextUtils

import com.quaralia.valvirio.features.init.WplInitLaunchBean
import com.quaralia.valvirio.service.impl.WplFestivalLaunchServiceImpl
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import kotlin.random.Random

import app.common.ConfigStore

class BztFestivalLaunchServiceImpl : WplFestivalLaunchServiceImpl() {
    override fun fesDownload(launchInfo: JsonObject, fesPath: String) {
        if (launchInfo.has("allfes")) {
            val array = launchInfo["allfes"].asJsonArray
            val allLanuchJson = array.toString()
            // The previous JSON must be read before putString replaces it, or the comparison below
            // would always see equal strings.
            var oldJson = ConfigStore.getString("allFestivalLanuch")
            ConfigStore.putString("allFestivalLanuch", allLanuchJson)
            if (!TextUtils.equals(allLanuchJson, oldJson)) {
                // A new list that fails to parse counts as empty, so nothing is downloaded;
                // likewise a failing old list means nothing is deleted.
                val festivalLanuchBeans: List<WplInitLaunchBean> = try {
                    gson.fromJson(array, object : TypeToken<List<WplInitLaunchBean>>() {}.type)
                } catch (ex: Exception) {
                    arrayListOf()
                }
                val lastFestivalLanuchBeans: MutableList<WplInitLaunchBean> = try {
                    gson.fromJson(
                        JsonParser.parseString(oldJson),
                        object : TypeToken<MutableList<WplInitLaunchBean>>() {}.type
                    )
                } catch (ex: Exception) {
                    arrayListOf()
                }
                // Launch resources no longer listed are removed, the current list is downloaded
                lastFestivalLanuchBeans.removeAll(festivalLanuchBeans)
                deleteFesLanuchDir(lastFestivalLanuchBeans, fesPath)
                downloadFesLanuchDir(festivalLanuchBeans, fesPath)
            }
        } else {
            super.fesDownload(launchInfo, fesPath)
        }
    }

    override fun getShowFesBean(platform: Int): WplInitLaunchBean? {
        val infos = getFestivalLaunchBeans()
        val canShowInfos = arrayListOf<WplInitLaunchBean>()
        val currentTime = System.currentTimeMillis()
        if (infos.isNotEmpty()) {
            for (bean in infos) {
                // Platform 1 reads pad_vertical, 2 reads pad_horizontal and any other value reads
                // phone; the chosen field is then used as a ConfigStore key.
                val dateString: String? = when (platform) {
                    1 -> {
                        bean.pad_vertical
                    }

                    2 -> {
                        bean.pad_horizontal
                    }

                    else -> {
                        bean.phone
                    }
                }
                // Missing dates count as 0, so a bean without enddate is never shown. With
                // startdate 100 and enddate 200, a time of 150 passes, while 100 or 200 fail
                // because both bounds are exclusive.
                if (currentTime > (bean.startdate ?: 0L) && currentTime < (bean.enddate ?: 0L)) {
                    if (ConfigStore.getString(dateString) == "1") {
                        canShowInfos.add(bean)
                    }
                }
            }
            // A non-empty stored list with no showable bean returns null here; only an empty
            // stored list falls through to the base class.
            return if (canShowInfos.isEmpty()) {
                null
            } else {
                val random = Random(System.currentTimeMillis())
                // nextInt(size) yields an index from 0 to size minus 1, for example 0 to 2 for
                // three beans.
                canShowInfos[random.nextInt(canShowInfos.size)]
            }
        }
        return super.getShowFesBean(platform)
    }

    /**
     * A parse exception yields an empty list, which makes getShowFesBean defer to the base class.
     */
    private fun getFestivalLaunchBeans(): List<WplInitLaunchBean> {
        val allLanuchJson = ConfigStore.getString("allFestivalLanuch")

        return try {
            gson.fromJson(allLanuchJson, object : TypeToken<List<WplInitLaunchBean>>() {}.type)
        } catch (ex: Exception) {
            arrayListOf()
        }
    }
}
