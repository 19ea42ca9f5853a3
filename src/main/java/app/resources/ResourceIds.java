/*
 * Groups four integer constants under fixed names so other code can refer to them.
 */
package app.resources;

/**
 * Holds resource ids.
 */
public final class ResourceIds {
    public static final int idFirst = 2131886085;
    public static final int idSecond = 2131886479;
    public static final int idThird = 2131886491;
    public static final int idFourth = 2131886492;
}
