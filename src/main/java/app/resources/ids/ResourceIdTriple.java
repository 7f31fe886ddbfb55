/*
 * Holds three resource identifiers with consecutive values as compile-time constants.
 */
package app.resources.ids;

public final class ResourceIdTriple {
    public static final int firstId = 2131165507;
    public static final int secondId = 2131165508;
    public static final int thirdId = 2131165509;
}
