/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.ixvelia.alvavex;

public final class PlaceholderHolder
{
}
