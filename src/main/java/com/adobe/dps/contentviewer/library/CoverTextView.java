package com.adobe.dps.contentviewer.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.adobe.dps.contentviewer.R;

/**
 * This class overrides some methods of TextView to provide additional style
 * options:
 * <ul>
 * <li>Custom font to be used for rendering text.</li>
 * <li>Custom color options to be visualized for various states or otherwise.</li>
 * </ul>
 * This class is currently capable of specifying a custom font via the
 * fontFace=&quot;...&quot; attribute in a CoverTextView element via XML.
 * The custom font should be a .ttf font packaged with the application in
 * the assets/fonts directory. Also currently supported are custom style for the
 * text color of the label element via the following:
 * <ul>
 * <li>defaultColor=&quot;#...&quot;</li>
 * <li>highlightColor=&quot;#...&quot;</li>
 * <li>darkColor=&quot;#...&quot;</li>
 * </ul>
 * These are used internally to set colors for the class based on different
 * states. Setters for these states are also available via:
 * <ul>
 * <li>setDefaultColor()</li>
 * <li>setHighlightColor()</li>
 * <li>setDarkColor()</li>
 * </ul>
 * 
 */
public class CoverTextView extends TextView {
	private int _defaultColor;
	private int _highlightColor;
	private int _darkColor;

	public CoverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		processAttributes(context, attrs);
	}

	public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		processAttributes(context, attrs);
	}

	/**
	 * This function is used internally by the class to set custom fonts and
	 * colors.
	 * 
	 * @param context
	 *            The current context.
	 * @param attrs
	 *            The attributes used in the XML file to specify the class
	 *            properties.
	 */
	private void processAttributes(Context context, AttributeSet attrs) {
		// Test font
		Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CoverTextView);
		String fontFace = a.getString(R.styleable.CoverTextView_font);
		if (fontFace == null)
			fontFace = "Roboto-Regular";
		Typeface customFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/" + fontFace + ".ttf");
		if (customFont != null) {
			this.setTypeface(customFont);
		}

		// Label color
		_defaultColor = res.getColor(a.getResourceId(
				R.styleable.CoverTextView_defaultColor,
				R.color.titleLabelDefaultTextColor));
		_highlightColor = res.getColor(a.getResourceId(
				R.styleable.CoverTextView_highlightColor,
				android.R.color.holo_blue_bright));
		_darkColor = res.getColor(a.getResourceId(
				R.styleable.CoverTextView_darkColor,
				R.color.destructiveButtonTextColor));
		this.setDefaultColor();

		// Recycle
		a.recycle();
	}

	/**
	 * Sets the color of this TextView to the default color specified in the XML
	 * file via the attribute of defaultColor.
	 */
	public void setDefaultColor() {
		this.setTextColor(_defaultColor);
	}

	/**
	 * Sets the color of this TextView to the highlight color specified in the
	 * XML file via the attribute of highlightColor.
	 */
	public void setHighlightColor() {
		this.setTextColor(_highlightColor);
	}

	/**
	 * Sets the color of this TextView to the dark color specified in the XML
	 * file via the attribute of darkColor.
	 */
	public void setDarkColor() {
		this.setTextColor(_darkColor);
	}
}
