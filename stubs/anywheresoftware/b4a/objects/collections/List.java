// Stand-in for the toolkit's List: a wrapper over java.util.ArrayList that a For Each loop can walk.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Wraps an ArrayList made by Initialize and passes each call to it, so bad indexes throw as that
 * list does; SortType orders items by a public field found on the first item.
 */
public class List extends AbsObjectWrapper<java.util.List<Object>> implements BA.IterableList {

    public void Initialize() {
        setObject(new ArrayList<>());
    }

    public void Add(Object item) {
        getObject().add(item);
    }

    public void InsertAt(int index, Object item) {
        getObject().add(index, item);
    }

    public void AddAll(List other) {
        getObject().addAll(other.getObject());
    }

    @Override
    public Object Get(int index) {
        return getObject().get(index);
    }

    public void Set(int index, Object item) {
        getObject().set(index, item);
    }

    @Override
    public int getSize() {
        return getObject().size();
    }

    public void RemoveAt(int index) {
        getObject().remove(index);
    }

    public int IndexOf(Object item) {
        return getObject().indexOf(item);
    }

    public void Clear() {
        getObject().clear();
    }

    /** Sorts items of one type by the value of their public field. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void SortType(String fieldName, boolean ascending) {
        if (getSize() == 0) {
            return;
        }
        try {
            final Field f = Get(0).getClass().getField(fieldName);
            Comparator<Object> c = (a, b) -> {
                try {
                    return ((Comparable) f.get(a)).compareTo(f.get(b));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            };
            getObject().sort(ascending ? c : c.reversed());
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
