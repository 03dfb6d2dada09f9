// Stand-in for the toolkit runtime's B4AClass: the base of the app's class modules, which keep their BA.
package anywheresoftware.b4a;

public interface B4AClass {
    BA getBA();
    boolean IsInitialized();

    abstract class ImplB4AClass implements B4AClass {
        protected BA ba;

        @Override
        public BA getBA() {
            return ba;
        }

        public BA getActivityBA() {
            BA a = ba == null ? null : ba.activityBA();
            return a != null ? a : ba;
        }

        @Override
        public boolean IsInitialized() {
            return ba != null;
        }
    }
}
