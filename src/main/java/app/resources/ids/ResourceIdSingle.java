/*
 * Holds one fixed resource identifier as a compile-time int constant.
 */
package app.resources.ids;

public final class ResourceIdSingle {
    public static final int id = 2130969218;
}
