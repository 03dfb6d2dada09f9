// Stand-in for the toolkit's StringUtils library: text measuring. Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.text.StaticLayout;
import android.view.ViewGroup;
import android.widget.TextView;

public class StringUtils {

    /**
     * The height the label needs to show the text in its width (the width it was given in its layout
     * params, else its measured width), wrapped with its paint and line spacing, plus its vertical padding.
     */
    public int MeasureMultilineTextHeight(TextView label, CharSequence text) {
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : label.getWidth();
        width = Math.max(0, width - label.getCompoundPaddingLeft() - label.getCompoundPaddingRight());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), label.getPaint(), width)
                .setLineSpacing(label.getLineSpacingExtra(), label.getLineSpacingMultiplier())
                .setIncludePad(label.getIncludeFontPadding())
                .build();
        return layout.getHeight() + label.getCompoundPaddingTop() + label.getCompoundPaddingBottom();
    }
}
