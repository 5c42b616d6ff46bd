/*
 * Declares an empty public class with no fields or methods.
 */
package com.raldelia.live.connect.tcp;

public class NonPersistentConnection {
}
