/*
 * Builds a fixed catalogue of scene sizes once, on first use, from fixed pixel sizes and from
 * screen dimensions divided by the screen multiplier, with labels taken from string resources.
 * Insertion order matters, because sizes slices the list by position. Lookups by id throw on a
 * miss, while lookups by dimensions fall back to an unstored CUSTOM size.
 */
package ru.prinoto.stickman.units

import com.lansatro.animation.R
import com.lansatro.commons.utils.EnvUtils
import com.lansatro.commons.utils.ScrProps

import java.util.LinkedList

import ru.prinoto.stickman.StickmanApp

object SceneSizes {
    private val sSizes = LinkedList<SceneSize>()
    const val LARGE_P = 1
    const val MEDIUM_P = 2
    const val SMALL_P = 3
    const val FULL_SCREEN_P = 4
    const val LARGE_L = 5
    const val MEDIUM_L = 6
    const val SMALL_L = 7

    const val FULL_SCREEN_L = 8
    const val FULL_SCREEN_L_PADDED = 9

    const val HD_READY = 10

    const val CUSTOM = 0

    init {
        val ctx = StickmanApp.sInstance
        sSizes.add(SceneSize(LARGE_P, 480, 640,
                ctx.getString(R.string.size_large_p)))
        sSizes.add(SceneSize(MEDIUM_P, 320, 480,
                ctx.getString(R.string.size_med_p)))
        sSizes.add(SceneSize(SMALL_P, 240, 320,
                ctx.getString(R.string.size_small_p)))
        // Portrait full screen takes the shorter screen side as its width, so 1080x1920 with a
        // multiplier of 2 gives 540x960.
        sSizes.add(SceneSize(FULL_SCREEN_P, (1f * ScrProps.minDim() / ScrProps.getMultiplier()).toInt(),
                (1f * ScrProps.maxDim() / ScrProps.getMultiplier()).toInt(),
                ctx.getString(R.string.size_full_scr)))
        sSizes.add(SceneSize(LARGE_L, 640, 480,
                ctx.getString(R.string.size_large_l)))
        sSizes.add(SceneSize(MEDIUM_L, 480, 320,
                ctx.getString(R.string.size_med_l)))
        sSizes.add(SceneSize(SMALL_L, 320, 240,
                ctx.getString(R.string.size_small_l)))
        val tmp = SceneSize(FULL_SCREEN_L, (1f * ScrProps.maxDim() / ScrProps.getMultiplier()).toInt(),
                (1f * ScrProps.minDim() / ScrProps.getMultiplier()).toInt(),
                ctx.getString(R.string.size_full_scr))
        sSizes.add(tmp)
        // This entry has the same dimensions as FULL_SCREEN_L, so getBySize returns FULL_SCREEN_L
        // for them because it comes first.
        sSizes.add(SceneSize(FULL_SCREEN_L_PADDED, tmp.w, tmp.h,
                ctx.getString(R.string.size_default)))
        sSizes.add(SceneSize(HD_READY, 1280, 720,
                ctx.getString(R.string.size_hd)))
    }

    val sizes: List<SceneSize>
        get() {
            // Positions 0 to 3 hold the portrait ids 1 to 4, and positions 4 to 7 hold the
            // landscape ids 5 to 8, so FULL_SCREEN_L_PADDED and HD_READY are never included.
            val start =  if (ScrProps.isLandscape()) 4 else 0
            val end =  if (ScrProps.isLandscape()) 8 else 4
            return sSizes.subList(start, end)
        }


    @JvmStatic
    val default: SceneSize
        get() {
            // Tablets get landscape full screen even when held in portrait.
            val id = if (ScrProps.isLandscape() || EnvUtils.isTablet()) FULL_SCREEN_L else FULL_SCREEN_P
            return findById(id)
        }

    @JvmStatic
    fun getBySize(w: Int, h: Int): SceneSize {
        // The first match in insertion order wins. A miss yields a new CUSTOM size labelled "w x
        // h" that is not stored.
        sSizes.forEach { sz ->
            if (sz.w == w && sz.h == h) {
                return sz
            }
        }
        return SceneSize(CUSTOM, w, h, "${w} x $h")
    }

    @JvmStatic
    fun findById(id: Int): SceneSize {
        // CUSTOM entries are never stored, so findById(CUSTOM) always throws.
        return sSizes.firstNotNullOfOrNull { if (it.id == id) it else null } ?: throw IllegalArgumentException()
    }

    @JvmStatic
    val availableSizes: List<SceneSize>
        get() = listOf(FULL_SCREEN_L_PADDED, SMALL_L, MEDIUM_L, LARGE_L, FULL_SCREEN_L, HD_READY)
            .map { findById(it) } + customSizes()

    private fun customSizes(): Collection<SceneSize> {
        return emptyList<SceneSize>()
    }

    @JvmStatic
    fun register(width: Int, height: Int): SceneSize {
        // The size is not stored, so findById and getBySize cannot return it later.
        return SceneSize(CUSTOM, width, height, "${width} x $height")
    }

}
