/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.cynovik.jface;

class FilesTableViewer$1 {

}
