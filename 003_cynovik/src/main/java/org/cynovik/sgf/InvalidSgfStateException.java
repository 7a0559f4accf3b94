/*
 * Unchecked exception signalling SGF data in an invalid state; each of the four constructors
 * passes its message and/or cause unchanged to RuntimeException.
 */
package org.cynovik.sgf;

public class InvalidSgfStateException extends RuntimeException
{
   private static final long serialVersionUID = 6701406205644597238L;
   
   public InvalidSgfStateException()
   {
      super();
   }
   
   public InvalidSgfStateException(String message)
   {
      super(message);
   }
   
   public InvalidSgfStateException(Throwable cause)
   {
      super(cause);
   }
   
   public InvalidSgfStateException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
