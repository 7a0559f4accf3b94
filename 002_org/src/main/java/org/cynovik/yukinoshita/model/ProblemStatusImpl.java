/*
 * Package-private ProblemStatus implementation built on UEnum, handing its Comparable index source
 * to the superclass.
 */
package org.cynovik.yukinoshita.model;

import org.cynovik.lang.UEnum;

class ProblemStatusImpl extends UEnum implements ProblemStatus {
	ProblemStatusImpl(Comparable indexSource) {
		super(indexSource);
	}
}
