/*
 * Checked exception for the HTTP connection code, whose four constructors pass message and cause
 * straight to Exception.
 */
package com.syrorex.tech.httpconnection;

public class SyroRexHttpConnectionException
  extends Exception
{
	private static final long	serialVersionUID	= -8775167636046061647L;

  public SyroRexHttpConnectionException() {}
  
  public SyroRexHttpConnectionException(String message)
  {
    super(message);
  }

  public SyroRexHttpConnectionException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public SyroRexHttpConnectionException(Throwable cause)
  {
    super(cause);
  }
}
