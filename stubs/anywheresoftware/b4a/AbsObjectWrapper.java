// Stand-in for the toolkit runtime's AbsObjectWrapper: a wrapper that holds one Android or Java object.
// Own code, written from this app's callers.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> implements ObjectWrapper<T> {
    private T object;

    @Override
    public T getObject() {
        if (object == null) {
            throw new RuntimeException("Object should first be initialized (" + getClass().getSimpleName() + ").");
        }
        return object;
    }

    public T getObjectOrNull() {
        return object;
    }

    @Override
    public void setObject(T object) {
        this.object = object;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    /** Puts the object into the wrapper and returns the wrapper. */
    @SuppressWarnings("unchecked")
    public static ObjectWrapper<?> ConvertToWrapper(ObjectWrapper<?> wrapper, Object object) {
        ((ObjectWrapper<Object>) wrapper).setObject(BA.unwrap(object));
        return wrapper;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectWrapper ? ((ObjectWrapper<?>) o).getObject() == object : o == object;
    }

    @Override
    public int hashCode() {
        return object == null ? 0 : object.hashCode();
    }

    @Override
    public String toString() {
        return object == null ? "(" + getClass().getSimpleName() + ") Not initialized" : object.toString();
    }
}
