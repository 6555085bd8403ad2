/*
 * Keeps one colour for the light theme and one for the dark theme, filling in the missing one from
 * a single colour via ThemeColourTransformer, so callers can later pick by theme.
 */
package com.ralrazo.ui.colours

data class ColourLightDark(var lightColour: Colour, var darkColour: Colour) {

    /**
     * The given colour is kept unchanged for its own theme; the other field takes the matching
     * result of createThemeColour, called with the opposite theme as currentTheme.
     */
    constructor(colour: Colour, theme: ThemeColourTransformer.Theme) : this(
        lightColour = when(theme) {
            ThemeColourTransformer.Theme.LIGHT -> colour
            else -> ThemeColourTransformer.createThemeColour(
                selectedColour = colour,
                currentTheme = ThemeColourTransformer.Theme.DARK,
            ).lightModeColour
        },
        darkColour = when(theme) {
            ThemeColourTransformer.Theme.DARK -> colour
            else -> ThemeColourTransformer.createThemeColour(
                selectedColour = colour,
                currentTheme = ThemeColourTransformer.Theme.LIGHT,
            ).darkModeColour
        },
    )

    /**
     * Returns the stored field as is, so later changes to either var show up here.
     */
    fun colourForTheme(theme: ThemeColourTransformer.Theme): Colour = when(theme) {
        ThemeColourTransformer.Theme.LIGHT -> lightColour
        ThemeColourTransformer.Theme.DARK -> darkColour
    }

}
