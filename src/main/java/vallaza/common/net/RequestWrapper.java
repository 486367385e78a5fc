package vallaza.common.net;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * One request to send. It is copied into its ResponceWrapper together with reqCode and
 * requestBean.
 */
public class RequestWrapper {

	public HttpUriRequest req;
	
	/**
	 * Used by interface implementation of ResponceListener to 
	 * match correct callback operations.
	 */
	public int reqCode;
	
	public Object requestBean;
	
}
