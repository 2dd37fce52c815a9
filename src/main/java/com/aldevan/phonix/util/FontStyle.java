package com.aldevan.phonix.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces live in static fields, so each font loads from assets once per process and is
 * shared by all instances. After the first load, the Context is not used for that font.
 */
public class FontStyle {
	public static Typeface caviar_dreams, pulsarjs_webfont, caviar_dreams_bold,
			caviardreams_italic, caviar_dreams_bold_italic;

	/**
	 * The Context is held as long as this object is.
	 */
	Context mcontext;

	/**
	 * set the context in constructor
	 * 
	 * @param mcontext
	 */
	public FontStyle(Context mcontext) {
		this.mcontext = mcontext;
	}

	/**
	 * Get the Caviar dreams font
	 * 
	 * @return Typeface
	 */
	public Typeface getCaviarDreamsFont() {
		// The path is relative to the assets folder. If the asset is missing, createFromAsset
		// throws a RuntimeException and the field stays null.
		if (caviar_dreams == null) {
			caviar_dreams = Typeface.createFromAsset(mcontext.getAssets(),
					"font/CaviarDreams.ttf");
		}
		return caviar_dreams;
	}

	/***
	 * get the Bold caviar dreams typeface from asset
	 * 
	 * @return typeface
	 */
	public Typeface getCaviarDreamsBoldFont() {

		if (caviar_dreams_bold == null) {
			caviar_dreams_bold = Typeface.createFromAsset(
					mcontext.getAssets(), "font/CaviarDreams_Bold.ttf");
		}
		return caviar_dreams_bold;
	}

	/**
	 * get the Bold and italic for Caviar Dreams typeface from asset
	 * 
	 * @return typeface
	 */
	public Typeface getCaviarDreamsBoldItalicFont() {

		if (caviar_dreams_bold_italic == null) {
			caviar_dreams_bold_italic = Typeface.createFromAsset(
					mcontext.getAssets(), "font/CaviarDreams_BoldItalic.ttf");
		}
		return caviar_dreams_bold_italic;
	}

	/**
	 * get the italic caviat font from asset
	 * 
	 * @return typeface
	 */
	public Typeface getCaviarDreamsItalicFont() {
		if (caviardreams_italic == null) {
			caviardreams_italic = Typeface.createFromAsset(
					mcontext.getAssets(), "font/CaviarDreams_Italic.ttf");
		}
		return caviardreams_italic;
	}

	/**
	 * Get the PulSarjsWebFont from Asset
	 * 
	 * @return Typeface
	 */
	public Typeface getPulSarjsWebFont() {
		if (pulsarjs_webfont == null) {
			pulsarjs_webfont = Typeface.createFromAsset(mcontext.getAssets(),
					"font/pulsarjs-webfont.ttf");
		}
		return pulsarjs_webfont;
	}
}
