/*
 * Stand-in for the chart library's point style, which no registry serves, under the name its
 * caller uses.
 */
package org.achartengine.a;

public enum d {
    DIAMOND
}
