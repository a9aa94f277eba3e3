// Stand-in for the RongCloud chat library (io.rong): what every kind of message carries.
package io.rong.imlib.model;

/**
 * The library's class is Parcelable and encodes itself; this has only getObjectName.
 */
public abstract class MessageContent {

    /** The kind of message, e.g. "RC:TxtMsg". */
    public abstract String getObjectName();
}
