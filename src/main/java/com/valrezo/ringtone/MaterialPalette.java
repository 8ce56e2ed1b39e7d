package com.valrezo.ringtone;

import java.util.ArrayList;

/**
 * Static tables of ARGB color pairs. pickColor maps an integer onto one entry of altPalette.
 */
public final class MaterialPalette
{
	/**
	 * Background and text color, each a packed ARGB int with alpha in the top byte. Every entry in
	 * both tables uses opaque white text, so any new background has to read against white.
	 */
	public static final class ColorPair
	{
		int background;
		int foreground;
		
		public ColorPair(int b, int f)
		{
			background = b;
			foreground = f;
		}
	}
	
	/**
	 * pickColor reads only altPalette. This list holds 67 pairs, including the reds, yellows,
	 * amber and oranges that altPalette leaves out.
	 */
	public static ArrayList<ColorPair> palette;
	/**
	 * Holds 57 pairs. pickColor indexes it modulo its size, so inserting, removing or reordering
	 * entries changes the color every existing chooser maps to.
	 */
	public static ArrayList<ColorPair> altPalette;
	
	/**
	 * Runs once, when the class is first loaded, so both lists are filled before any pickColor
	 * call can read them.
	 */
	static
	{
		palette = new ArrayList<ColorPair>();
		altPalette = new ArrayList<ColorPair>();
		
		palette.add(new ColorPair(0xfff44336, 0xffffffff)); // red
		palette.add(new ColorPair(0xffe53935, 0xffffffff)); // red
		palette.add(new ColorPair(0xffd32f2f, 0xffffffff)); // red
		palette.add(new ColorPair(0xffc62828, 0xffffffff)); // red
		palette.add(new ColorPair(0xffd50000, 0xffffffff)); // red
		palette.add(new ColorPair(0xffe91e63, 0xffffffff)); // pink
		palette.add(new ColorPair(0xffd81b60, 0xffffffff)); // pink
		palette.add(new ColorPair(0xffc2185b, 0xffffffff)); // pink
		palette.add(new ColorPair(0xffad1457, 0xffffffff)); // pink
		palette.add(new ColorPair(0xffc51162, 0xffffffff)); // pink
		palette.add(new ColorPair(0xff9c27b0, 0xffffffff)); // purple
		palette.add(new ColorPair(0xff8e24aa, 0xffffffff)); // purple
		palette.add(new ColorPair(0xff7b1fa2, 0xffffffff)); // purple
		palette.add(new ColorPair(0xff6a1b9a, 0xffffffff)); // purple
		palette.add(new ColorPair(0xffaa00ff, 0xffffffff)); // purple
		palette.add(new ColorPair(0xff673ab7, 0xffffffff)); // deep purple
		palette.add(new ColorPair(0xff5e35b1, 0xffffffff)); // deep purple
		palette.add(new ColorPair(0xff512da8, 0xffffffff)); // deep purple
		palette.add(new ColorPair(0xff4527a0, 0xffffffff)); // deep purple
		palette.add(new ColorPair(0xff651fff, 0xffffffff)); // deep purple
		palette.add(new ColorPair(0xff6200ea, 0xffffffff)); // deep purple
		palette.add(new ColorPair(0xff3f51b5, 0xffffffff)); // indigo
		palette.add(new ColorPair(0xff3949ab, 0xffffffff)); // indigo
		palette.add(new ColorPair(0xff303f9f, 0xffffffff)); // indigo
		palette.add(new ColorPair(0xff283593, 0xffffffff)); // indigo
		palette.add(new ColorPair(0xff3d5afe, 0xffffffff)); // indigo
		palette.add(new ColorPair(0xff304ffe, 0xffffffff)); // indigo
		palette.add(new ColorPair(0xff2196f3, 0xffffffff)); // blue
		palette.add(new ColorPair(0xff1e88e5, 0xffffffff)); // blue
		palette.add(new ColorPair(0xff1976d2, 0xffffffff)); // blue
		palette.add(new ColorPair(0xff1565c0, 0xffffffff)); // blue
		palette.add(new ColorPair(0xff2979ff, 0xffffffff)); // blue
		palette.add(new ColorPair(0xff2962ff, 0xffffffff)); // blue
		palette.add(new ColorPair(0xff039be5, 0xffffffff)); // light blue
		palette.add(new ColorPair(0xff0288d1, 0xffffffff)); // light blue
		palette.add(new ColorPair(0xff0277bd, 0xffffffff)); // light blue
		palette.add(new ColorPair(0xff01579b, 0xffffffff)); // light blue
		palette.add(new ColorPair(0xff0091ea, 0xffffffff)); // light blue
		palette.add(new ColorPair(0xff0097a7, 0xffffffff)); // cyan
		palette.add(new ColorPair(0xff00838f, 0xffffffff)); // cyan
		palette.add(new ColorPair(0xff006064, 0xffffffff)); // cyan
		palette.add(new ColorPair(0xff00b8d4, 0xffffffff)); // cyan
		palette.add(new ColorPair(0xff009688, 0xffffffff)); // teal
		palette.add(new ColorPair(0xff00bfa5, 0xffffffff)); // teal
		palette.add(new ColorPair(0xff43a047, 0xffffffff)); // green
		palette.add(new ColorPair(0xff388e3c, 0xffffffff)); // green
		palette.add(new ColorPair(0xff43a047, 0xffffffff)); // green
		palette.add(new ColorPair(0xff689f38, 0xffffffff)); // light green
		palette.add(new ColorPair(0xff00c853, 0xffffffff)); // A700
		palette.add(new ColorPair(0xff64dd17, 0xffffffff)); // A700
		palette.add(new ColorPair(0xff00e676, 0xffffffff)); // A400
		palette.add(new ColorPair(0xfffdd835, 0xffffffff)); // yellow
		palette.add(new ColorPair(0xfffbc02d, 0xffffffff)); // yellow
		palette.add(new ColorPair(0xfff57f17, 0xffffffff)); // yellow
		palette.add(new ColorPair(0xffffc107, 0xffffffff)); // amber
		palette.add(new ColorPair(0xffe65100, 0xffffffff)); // orange
		palette.add(new ColorPair(0xffff6d00, 0xffffffff)); // orange
		palette.add(new ColorPair(0xff9e9e9e, 0xffffffff)); // grey 500
		palette.add(new ColorPair(0xff757575, 0xffffffff)); // grey 600
		palette.add(new ColorPair(0xff616161, 0xffffffff)); // grey 700
		palette.add(new ColorPair(0xff424242, 0xffffffff)); // grey 800
		palette.add(new ColorPair(0xff78909c, 0xffffffff)); // blue_grey 400
		palette.add(new ColorPair(0xff607d8b, 0xffffffff)); // blue_grey 500
		palette.add(new ColorPair(0xff546e7a, 0xffffffff)); // blue_grey 600
		palette.add(new ColorPair(0xff455a64, 0xffffffff)); // blue_grey 700
		palette.add(new ColorPair(0xff37474f, 0xffffffff)); // blue_grey 800
		palette.add(new ColorPair(0xff263238, 0xffffffff)); // blue_grey 900
		
		// alternate palette used by pickColor: grey first, no red, yellow, amber or orange
		altPalette.add(new ColorPair(0xff9e9e9e, 0xffffffff)); // grey 500
		altPalette.add(new ColorPair(0xffe91e63, 0xffffffff)); // pink
		altPalette.add(new ColorPair(0xffd81b60, 0xffffffff)); // pink
		altPalette.add(new ColorPair(0xffc2185b, 0xffffffff)); // pink
		altPalette.add(new ColorPair(0xffad1457, 0xffffffff)); // pink
		altPalette.add(new ColorPair(0xffc51162, 0xffffffff)); // pink
		altPalette.add(new ColorPair(0xff9c27b0, 0xffffffff)); // purple
		altPalette.add(new ColorPair(0xff8e24aa, 0xffffffff)); // purple
		altPalette.add(new ColorPair(0xff7b1fa2, 0xffffffff)); // purple
		altPalette.add(new ColorPair(0xff6a1b9a, 0xffffffff)); // purple
		altPalette.add(new ColorPair(0xffaa00ff, 0xffffffff)); // purple
		altPalette.add(new ColorPair(0xff673ab7, 0xffffffff)); // deep purple
		altPalette.add(new ColorPair(0xff5e35b1, 0xffffffff)); // deep purple
		altPalette.add(new ColorPair(0xff512da8, 0xffffffff)); // deep purple
		altPalette.add(new ColorPair(0xff4527a0, 0xffffffff)); // deep purple
		altPalette.add(new ColorPair(0xff651fff, 0xffffffff)); // deep purple
		altPalette.add(new ColorPair(0xff6200ea, 0xffffffff)); // deep purple
		altPalette.add(new ColorPair(0xff3f51b5, 0xffffffff)); // indigo
		altPalette.add(new ColorPair(0xff3949ab, 0xffffffff)); // indigo
		altPalette.add(new ColorPair(0xff303f9f, 0xffffffff)); // indigo
		altPalette.add(new ColorPair(0xff283593, 0xffffffff)); // indigo
		altPalette.add(new ColorPair(0xff3d5afe, 0xffffffff)); // indigo
		altPalette.add(new ColorPair(0xff304ffe, 0xffffffff)); // indigo
		altPalette.add(new ColorPair(0xff2196f3, 0xffffffff)); // blue
		altPalette.add(new ColorPair(0xff1e88e5, 0xffffffff)); // blue
		altPalette.add(new ColorPair(0xff1976d2, 0xffffffff)); // blue
		altPalette.add(new ColorPair(0xff1565c0, 0xffffffff)); // blue
		altPalette.add(new ColorPair(0xff2979ff, 0xffffffff)); // blue
		altPalette.add(new ColorPair(0xff2962ff, 0xffffffff)); // blue
		altPalette.add(new ColorPair(0xff039be5, 0xffffffff)); // light blue
		altPalette.add(new ColorPair(0xff0288d1, 0xffffffff)); // light blue
		altPalette.add(new ColorPair(0xff0277bd, 0xffffffff)); // light blue
		altPalette.add(new ColorPair(0xff01579b, 0xffffffff)); // light blue
		altPalette.add(new ColorPair(0xff0091ea, 0xffffffff)); // light blue
		altPalette.add(new ColorPair(0xff0097a7, 0xffffffff)); // cyan
		altPalette.add(new ColorPair(0xff00838f, 0xffffffff)); // cyan
		altPalette.add(new ColorPair(0xff006064, 0xffffffff)); // cyan
		altPalette.add(new ColorPair(0xff00b8d4, 0xffffffff)); // cyan
		altPalette.add(new ColorPair(0xff009688, 0xffffffff)); // teal
		altPalette.add(new ColorPair(0xff00bfa5, 0xffffffff)); // teal
		altPalette.add(new ColorPair(0xff43a047, 0xffffffff)); // green
		altPalette.add(new ColorPair(0xff388e3c, 0xffffffff)); // green
		// Same pair as index 40, so residues 40 and 42 both give this green.
		altPalette.add(new ColorPair(0xff43a047, 0xffffffff)); // green
		altPalette.add(new ColorPair(0xff689f38, 0xffffffff)); // light green
		altPalette.add(new ColorPair(0xff00c853, 0xffffffff)); // A700
		altPalette.add(new ColorPair(0xff64dd17, 0xffffffff)); // A700
		altPalette.add(new ColorPair(0xff00e676, 0xffffffff)); // A400
		// Same pair as index 0, so residues 0 and 47 both give grey 500.
		altPalette.add(new ColorPair(0xff9e9e9e, 0xffffffff)); // grey 500
		altPalette.add(new ColorPair(0xff757575, 0xffffffff)); // grey 600
		altPalette.add(new ColorPair(0xff616161, 0xffffffff)); // grey 700
		altPalette.add(new ColorPair(0xff424242, 0xffffffff)); // grey 800
		altPalette.add(new ColorPair(0xff78909c, 0xffffffff)); // blue_grey 400
		altPalette.add(new ColorPair(0xff607d8b, 0xffffffff)); // blue_grey 500
		altPalette.add(new ColorPair(0xff546e7a, 0xffffffff)); // blue_grey 600
		altPalette.add(new ColorPair(0xff455a64, 0xffffffff)); // blue_grey 700
		altPalette.add(new ColorPair(0xff37474f, 0xffffffff)); // blue_grey 800
		altPalette.add(new ColorPair(0xff263238, 0xffffffff)); // blue_grey 900
	}
	
	/**
	 * Returns altPalette[chooser % 57]. Java's % keeps the sign of the dividend, so a negative
	 * chooser gives a negative index and get throws IndexOutOfBoundsException. For example, 'A'
	 * (65) * 3 = 195, and 195 % 57 = 24, the blue 0xff1e88e5. A chooser of 0 always yields index
	 * 0, grey 500.
	 */
	public static ColorPair pickColor(int chooser)
	{
		int index = chooser % altPalette.size();
		return altPalette.get(index);
	}
}
