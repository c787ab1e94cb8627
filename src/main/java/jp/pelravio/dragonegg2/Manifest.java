/*
 * Holds one permission name, scoped to the app package, as a constant.
 */
package jp.pelravio.dragonegg2;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "jp.pelravio.dragonegg2.permission.C2D_MESSAGE";
    }
}
