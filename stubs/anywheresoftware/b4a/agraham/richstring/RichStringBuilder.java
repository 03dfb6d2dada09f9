// Stand-in for the RichString library: a RichString is text in which the part between a pair of markers
// (e.g. "{Green}text{Green}") gets a colour, background colour, style or underline; the markers are removed.
// Own code, written from this app's callers.
package anywheresoftware.b4a.agraham.richstring;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import anywheresoftware.b4a.AbsObjectWrapper;

public class RichStringBuilder {

    public static class RichString extends AbsObjectWrapper<SpannableStringBuilder> {

        public void Initialize(CharSequence text) {
            setObject(new SpannableStringBuilder(text));
        }

        /** Text colour between each pair of markers. */
        public void Color2(int color, String marker) {
            spanPairs(marker, () -> new ForegroundColorSpan(color));
        }

        /** Background colour between each pair of markers. */
        public void BackColor2(int color, String marker) {
            spanPairs(marker, () -> new BackgroundColorSpan(color));
        }

        /** Typeface style (android.graphics.Typeface.BOLD, ITALIC...) between each pair of markers. */
        public void Style2(int style, String marker) {
            spanPairs(marker, () -> new StyleSpan(style));
        }

        /** Underline between each pair of markers. */
        public void Underscore2(String marker) {
            spanPairs(marker, UnderlineSpan::new);
        }

        /** Spans the text between each pair of markers and removes the markers; an empty marker does nothing. */
        private void spanPairs(String marker, java.util.function.Supplier<Object> span) {
            if (marker.isEmpty()) {
                return;
            }
            SpannableStringBuilder sb = getObject();
            int open;
            while ((open = sb.toString().indexOf(marker)) >= 0) {
                int close = sb.toString().indexOf(marker, open + marker.length());
                if (close < 0) {
                    return;
                }
                sb.delete(close, close + marker.length());
                sb.delete(open, open + marker.length());
                sb.setSpan(span.get(), open, close - marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
