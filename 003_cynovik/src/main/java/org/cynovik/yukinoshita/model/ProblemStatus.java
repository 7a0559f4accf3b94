package org.cynovik.yukinoshita.model;

/**
 * Status of a problem being solved, and the classes of its answers. The answer classes are in
 * the order CORRECT, ONE_STEP_SHORT, MISTAKE.
 */
public enum ProblemStatus {
        
    SOLVE( 0 ),
    CORRECT( 1 ),
    ONE_STEP_SHORT( 2 ),
    MISTAKE( 3 ),
    QUASI_CORRECT( 2 ),
    WRONG( 3 ),
    ANSWER( 0 );

    private final int id_;

    private ProblemStatus( int id ){
        id_ = id;
    }

    /**
     * @return the result code stored in the database, 0 for a status that is no result
     */
    public int getId(){
        return id_;
    }
}
