package openlink.sql;

/**
 * Extends Exception with an error code.
 *
 * @see 		Exception
 */
public class DTXException extends Exception
{
  public int errorCode;

	/**
	 * Constructor
	 */
	public DTXException()
	{
	}

	/**
	 * Constructor for an error message.
   *
	 * @param msg error message
	 */
	public DTXException(String msg)
	{
		super(msg);
	}

  /**
	 * Constructor for an error code.
   *
	 * @param errorCode the error code
	 */
	public DTXException(int errorCode)
	{
		super();
    this.errorCode = errorCode;
	}
}
