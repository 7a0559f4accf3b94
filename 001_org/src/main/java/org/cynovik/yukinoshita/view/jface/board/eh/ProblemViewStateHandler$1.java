/*
 * Declares an empty package-private class with no members.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

class ProblemViewStateHandler$1 {
}
