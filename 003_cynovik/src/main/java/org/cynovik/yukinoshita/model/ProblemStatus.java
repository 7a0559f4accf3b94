package org.cynovik.yukinoshita.model;

/**
 * Fixed set of status constants. They are all built from the package-private ProblemStatusImpl.
 */
public interface ProblemStatus {
        
    public static final ProblemStatus SOLVE = new ProblemStatusImpl( "solve" );
    public static final ProblemStatus CORRECT = new ProblemStatusImpl( "correct" );
    public static final ProblemStatus WRONG = new ProblemStatusImpl( "wrong" );
    public static final ProblemStatus QUASI_CORRECT = new ProblemStatusImpl( "quasi_correct" );
    public static final ProblemStatus ANSWER = new ProblemStatusImpl( "answer" );
}
