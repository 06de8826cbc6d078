/*
 * Integer ids of the app's XML resources, held as constants; each value must equal the id the
 * packaged resource table gives that resource.
 */
package org.solvonex.recognizer;

/**
 * Provide references to resource items in XML.
 */
public final class XmlIds {

    public static final int preferences = 2131886080;
    public static final int searchable = 2131886081;
    public static final int standalone_badge = 2131886082;
    public static final int standalone_badge_gravity_bottom_end = 2131886083;
    public static final int standalone_badge_gravity_bottom_start = 2131886084;
    public static final int standalone_badge_gravity_top_start = 2131886085;
}
