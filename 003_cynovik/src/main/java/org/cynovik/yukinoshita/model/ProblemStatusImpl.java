/*
 * Passes the given type name to the UEnum constructor.
 */
package org.cynovik.yukinoshita.model;

import org.cynovik.lang.UEnum;

class ProblemStatusImpl extends UEnum  
				implements ProblemStatus {
	
    ProblemStatusImpl( Comparable typeName ){
    	super( typeName );
    }	
}
