/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.cynovik.cmd;

class CommandDriver$1 {

}
