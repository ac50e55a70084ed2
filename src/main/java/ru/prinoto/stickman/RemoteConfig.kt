/*
 * Pulls feature settings from two remote sources, Firebase Remote Config and BrimeLio feature
 * flags, and turns them into Perks flags, Endpoints URLs, preferences and the two static
 * ad-landing configs. Firebase values are mostly JSON strings gated by a country list. A value
 * applies when the list holds "all" or the country from CountryPolicy.getCountryByPhone. BrimeLio
 * flags carry their country list in the flag payload, where an empty list means every country.
 * Both fetch paths write discordAdConfig, speechAdConfig and the enforce_appodeal perk, so
 * whichever callback finishes last decides those values.
 */
package ru.prinoto.stickman

import android.util.Log
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.brimelio.BrimeLio
import com.lansatro.commons.utils.CountryPolicy
import com.lansatro.commons.utils.Endpoints
import com.lansatro.commons.utils.EnvUtils
import com.lansatro.commons.utils.Perks
import com.lansatro.commons.utils.PrefUtils
import ru.prinoto.stickman.billing_v3.subs.SalePlanner
import ru.prinoto.stickman.utils.AdsUtils
import ru.prinoto.stickman.utils.Crash
import ru.prinoto.stickman.utils.analytics2.Analytics2

class RemoteConfig {

    /**
     * Filled by Gson from the ad_landing_discord JSON, or built from the BrimeLio payload's "link"
     * entry.
     */
    class DiscordAdConfig(var link: String)

    /**
     * Has no fields, so only whether speechAdConfig is null or not carries meaning.
     */
    class SpeechAdConfig

    companion object {
        data class StringUrlMap(val map: Map<String, String>)

        /**
         * Gson target for the country-gating JSON, shaped like {"countries":["all"]}.
         */
        private class Countries(val countries: Array<String>)

        /**
         * Null means the Discord ad landing is off for this device.
         */
        var discordAdConfig: DiscordAdConfig? = null

        var speechAdConfig: SpeechAdConfig? = null

        private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        private const val TAG = "RemoteConfig"
        private const val SPEECH_AD_CONFIG = "ad_landing_speech"
        private const val DISCORD_AD_CONFIG = "ad_landing_discord"
        private const val ENFORCE_APPODEAL = "enforce_appodeal"

        /**
         * Runs on first use of the companion, so the one-hour minimum fetch interval is set before
         * any fetch. Fetches inside that hour are served from the cache.
         */
        init {
            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = 3600
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
        }

        /**
         * Fetches only Firebase; BrimeLio flags are loaded separately through fetchBrimelio.
         */
        @JvmStatic
        fun fetchAll() {
            fetchFirebase()
        }

        @JvmStatic
        fun fetchFirebase() {
            // The listener runs when the fetch completes. A failed task skips every update, so
            // values from earlier fetches stay in place.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {

                            // With {"countries":["RU"]}, this is true only on a phone whose
                            // country resolves to RU, while ["all"] is true everywhere. JSON
                            // without a countries key leaves the array null, so contains throws.
                            val countryPolicy = { json: String ->
                                val c = StickmanApp.sGson.fromJson(json, Countries::class.java)
                                c.countries.contains("all") ||
                                        c.countries.contains(CountryPolicy.getCountryByPhone())
                            }

                            // All steps share this one try, so an exception in any step skips
                            // every step after it and is sent to Crash.report.
                            try {

                                run {
                                    val json = remoteConfig.getString(DISCORD_AD_CONFIG)
                                    val cfg = StickmanApp.sGson.fromJson<DiscordAdConfig>(
                                            json,
                                            DiscordAdConfig::class.java)

                                    // The same JSON string gives both the config object and its
                                    // country gate.
                                    discordAdConfig = if (countryPolicy(json!!)) cfg else null
                                }

                                run {
                                    val json = remoteConfig.getString(SPEECH_AD_CONFIG)
                                    val cfg = StickmanApp.sGson.fromJson(
                                            json,
                                            SpeechAdConfig::class.java)
                                    speechAdConfig = if (countryPolicy(json!!)) cfg else null
                                }

                                Perks.set(ENFORCE_APPODEAL,
                                        remoteConfig.getString(ENFORCE_APPODEAL)!!
                                                .let { countryPolicy(it) })
                                // Called right after enforce_appodeal is rewritten.
                                AdsUtils.updateSettings()

                                run {
                                    remoteConfig.getString("feature_voices")
                                    Perks.set("speech", true)
                                }

                                remoteConfig.getString("confiscate")!!
                                        .let { Perks.set("confiscate", countryPolicy(it)) }

                                // True only when the string is exactly "true"; any other value,
                                // including an empty one, gives false.
                                Perks.set("lifetime_extra",
                                        "true" == remoteConfig.getString("lifetime_extra"))

                                //
                                // LIMIT
                                //

                                remoteConfig.getLong("maxpframes_memory_gb")
                                        .let {
                                            // Converts GB to MB. A value of 4 gives 4096, so a
                                            // device reporting 6000 MB gets maxpframes 0, which
                                            // the log names "No frames limit". A missing key reads
                                            // as 0, so any device with memory above 0 MB takes
                                            // that branch.
                                            val mbLimit = it * 1024
                                            Log.d(TAG, "maxpframes_memory_gb: $mbLimit - ${EnvUtils.memoryMb()}")

                                            if (EnvUtils.memoryMb() > mbLimit) {
                                                Perks.set("maxpframes", 0L)
                                                Log.d(TAG, "No frames limit")
                                            } else {
                                                val pframes = remoteConfig.getLong("maxpframes")
                                                Perks.set("maxpframes", pframes)
                                                Log.d(TAG, "limit set at: $pframes")
                                            }
                                        }

                                // The raw hidden_items string is passed on unparsed.
                                HiddenItems.readFromJson(remoteConfig.getString("hidden_items"))

                                remoteConfig.getString("bgremove")!!
                                        .let { Perks.set("bgremove", countryPolicy(it)) }

                                remoteConfig.getString("segment")!!
                                        .let { Perks.set("segment", countryPolicy(it)) }

                                remoteConfig.getString("offer_trial")!!
                                        .let { Perks.set("offer_trial", countryPolicy(it)) }

                                // URLs are stored exactly as fetched, with no gating or checks.
                                Endpoints.set("bgremove", remoteConfig.getString("bgremove_url"))
                                Endpoints.set("segment", remoteConfig.getString("segment_url"))

                                Perks.set("enforce_frames_limit",
                                        "true" == remoteConfig.getString("enforce_frames_limit"))

                                // Only a true gate calls SalePlanner.scheduleOrActivate. A false
                                // gate sets the perk but cancels nothing already scheduled.
                                remoteConfig.getString("offer_sale")!!.let {
                                    val onOffer = countryPolicy(it)
                                    Log.d(TAG, "offer_sale: $onOffer")
                                    Perks.set("offer_sale", onOffer)
                                    if (onOffer) {
                                        SalePlanner.scheduleOrActivate()
                                    }
                                }

                                remoteConfig.getString("paid_export2").let {
                                    val onPaidExport =
                                            Versions.enablePaidExport() && it!!.let { countryPolicy(it) }
                                    Perks.set("paid_export", onPaidExport)
                                }


                                remoteConfig.getString("activate_sale")!!.let {
                                    val activatingSale = countryPolicy(it)
                                    if (activatingSale) {
                                        // Prevents a second config-driven sale on a day that
                                        // already had one; only a new activation is logged to
                                        // Analytics2.
                                        if (SalePlanner.hadSaleToday()) {
                                            Log.d(TAG, "sale not activated: happened recently")
                                        } else {
                                            SalePlanner.startNow(SalePlanner.SALE_SOURCE.FROM_CONFIG)
                                            Analytics2.event("sale_activated_from_config")
                                            Log.d(TAG, "activating_sale from config")
                                        }
                                    }
                                }

                                // The next statement copies the newpickimg boolean into
                                // preferences under robust_image_picker_enabled.
                                Endpoints.set("voices", remoteConfig.getString("voices_url"))

                                // Feature flag for the new image picker
                                PrefUtils.writeBoolean("robust_image_picker_enabled",
                                        remoteConfig.getBoolean("newpickimg"))

                            } catch (e: Throwable) {
                                e.printStackTrace()
                                Crash.report(e)
                            }

                        }
                    }
        }

        /**
         * Returns the factory result only when the BrimeLio flag is on and its payload's countries
         * list is empty or holds the phone's country; an empty list means every country. A
         * disabled flag, a non-target country, or a payload of the wrong shape yields null.
         */
        private fun <T> loadConfig(
            configName: String,
            configFactory: (List<String>, Map<*, *>) -> T): T? =
            if (BrimeLio.isFeatureEnabled(configName, false)) {
                try {
                    val jsonConfig = BrimeLio.getFeatureFlagPayload(configName) as Map<*, *>
                    // A payload without "countries" makes this cast fail on null. The exception is
                    // caught below and the config yields null.
                    val countries = jsonConfig["countries"] as List<String>
                    if (countries.isEmpty() || countries.contains(CountryPolicy.getCountryByPhone())) {
                        configFactory(countries, jsonConfig)
                    } else {
                        Log.d(TAG, "Not target country for $configName")
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }

        @JvmStatic
        fun fetchBrimelio() {
            // Runs after flags reload. A disabled or non-target flag sets the matching field back
            // to null, overriding what Firebase set.
            BrimeLio.reloadFeatureFlags {
                Perks.set("speech", BrimeLio.isFeatureEnabled("speech", false))
                Perks.set("pic_prompt", BrimeLio.isFeatureEnabled("pic_prompt", false))

                // A payload with no "link" entry gives the literal string "null", because toString
                // is called on null.
                discordAdConfig = loadConfig(DISCORD_AD_CONFIG) { _, jsonConfig ->
                    DiscordAdConfig(jsonConfig["link"].toString())
                }

                speechAdConfig = loadConfig(SPEECH_AD_CONFIG) { _, _ ->
                    SpeechAdConfig()
                }

                // The factory returns true, so loadConfig is non-null only when the flag is on and
                // the country matches.
                Perks.set(ENFORCE_APPODEAL,
                        loadConfig(ENFORCE_APPODEAL) { _, _ -> true } != null)
                AdsUtils.updateSettings()
            }
        }
    }
}
