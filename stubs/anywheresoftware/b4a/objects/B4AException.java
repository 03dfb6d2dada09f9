// Stand-in for the toolkit runtime's B4AException: the exception handed to the Application_Error sub.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * There is no Message member here, unlike the toolkit's exception object, which reports the
 * exception's message.
 */
public class B4AException extends AbsObjectWrapper<Exception> {
}
