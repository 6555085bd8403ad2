/*
 * Models an event category whose colour depends on the theme: each tag holds a light and a dark
 * colour, and lookups pick one by theme. The colourLightDark pair is built from those two colours
 * unless passed in, and the companion adds a single-colour factory and a grey fallback tag keyed
 * by NO_TAG_ID.
 */
package com.ralrazo.models

import com.ralrazo.ui.colours.Colour
import com.ralrazo.ui.colours.ColourLightDark
import com.ralrazo.ui.colours.ThemeColourTransformer

/**
 * A named tag for categorising events, with a colour for light and dark themes.
 */
data class EventTag(
    val id: String,
    val name: String,
    val lightModeColour: Colour,
    val darkModeColour: Colour,
    val colourLightDark: ColourLightDark = ColourLightDark(lightModeColour, darkModeColour),
    val defaults: TagDefaults = TagDefaults(),
) {
    /**
     * The `when` covers every theme with no else branch, so adding a theme forces this mapping to
     * be extended.
     */
    fun colourForTheme(theme: ThemeColourTransformer.Theme): Colour = when (theme) {
        ThemeColourTransformer.Theme.LIGHT -> lightModeColour
        ThemeColourTransformer.Theme.DARK  -> darkModeColour
    }

    /**
     * Does the reverse of colourForTheme: LIGHT yields darkModeColour and DARK yields
     * lightModeColour.
     */
    fun oppositeColourForTheme(theme: ThemeColourTransformer.Theme): Colour = when (theme) {
        ThemeColourTransformer.Theme.LIGHT -> darkModeColour
        ThemeColourTransformer.Theme.DARK  -> lightModeColour
    }

    companion object {
        /**
         * Uses one colour for both themes, so colourForTheme and oppositeColourForTheme both
         * return it.
         */
        fun fixed(id: String, name: String, colour: Colour) = EventTag(
            id = id,
            name = name,
            lightModeColour = colour,
            darkModeColour  = colour,
        )

        /** Neutral fallback tag. */
        val none = EventTag(
            id = NO_TAG_ID,
            name = "No tag",
            lightModeColour = Colour(190, 190, 190),
            darkModeColour  = Colour(100, 100, 100),
        )
    }
}
