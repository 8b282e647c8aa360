package app.common;

import com.quavetia.welfare.R;

/**
 * Attribute index arrays of the app's own views, as declared in res/values (R.styleable).
 */
public final class StyleableIds {
	public static final int[] FrameSequenceAnim = R.styleable.FrameSequenceAnim;
	public static final int[] StrokeTextView = R.styleable.StrokeTextView;
}
