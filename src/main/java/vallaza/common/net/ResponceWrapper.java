package vallaza.common.net;

/**
 * respCode is either the server status or 404/500 set on local failure. respBody is null whenever
 * no body was read.
 */
public class ResponceWrapper {
	
	public int respCode;
	public String respBody;
	
	/**
	 * Should only be used by interface implementation of ResponceListener
	 * to manipulation callback operations.
	 */
	public int reqCode;
	public Object requestBean;
}
