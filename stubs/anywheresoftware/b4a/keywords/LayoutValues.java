// Stand-in for the toolkit runtime's LayoutValues: a screen's size in pixels and its scale (density).
// Own code, written from this app's callers.
package anywheresoftware.b4a.keywords;

public class LayoutValues {
    public int Width;
    public int Height;
    public float Scale;
}
