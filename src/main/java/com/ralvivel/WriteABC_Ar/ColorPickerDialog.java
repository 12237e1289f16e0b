package com.ralvivel.WriteABC_Ar;

/**
 * Holds the callback through which a chosen colour reaches Alef; Alef sets its stroke colour
 * from it.
 */
public class ColorPickerDialog {

	/**
	 * color is an ARGB int with alpha, as Paint.setColor takes.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
