// Stand-in for the toolkit runtime's ObjectWrapper: anything that wraps one object. Own code.
package anywheresoftware.b4a;

public interface ObjectWrapper<T> {
    T getObject();
    void setObject(T object);
}
