/*
 * Runs queued requests one at a time on a single worker thread, passing each to the subclass's
 * syncSend and the result to the listener. sendPkg adds requests under simpleLocker, and
 * requestMap, keyed by reqCode, drops a request whose code is still queued or in flight. start and
 * stop guard workingThread under the instance lock, and run ends when its thread is interrupted or
 * the instance is disabled.
 */
package vallaza.common.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class QueuedBaseNetworker implements HttpPackageNetworker, Runnable {

	/**
	 * The idle poll sleeps half of this, 500 ms.
	 */
	private final static long DEFAULT_SLEEP_TIME = 1000l;
	
	private Thread workingThread;
	
	private Queue<RequestWrapper> requestQueue = new LinkedBlockingDeque<RequestWrapper>();
	private Object simpleLocker = new Object(); 
	/**
	 * Holds each reqCode from the time it is queued until its response has been handed to the
	 * listener.
	 */
	private Map<Integer, RequestWrapper> requestMap = new HashMap<Integer, RequestWrapper>();
	
	private boolean disabled;

	protected HttpPackageNetworker.ResponceListener listener;

	protected abstract ResponceWrapper syncSend(RequestWrapper req);
	
	@Override
	public boolean sendPkg(RequestWrapper req) {
		synchronized (simpleLocker) {
			// Codes must be positive; 0 or a negative code is rejected.
			if (req.reqCode <= 0 || disabled) {
				return false;
			}
			RequestWrapper oldReq = requestMap.get(req.reqCode);
			// A duplicate code still returns true but is not queued, so sending code 5 twice
			// before the first finishes yields one response, carrying the first request's bean.
			if (oldReq == null) {
				requestMap.put(req.reqCode, req);
				requestQueue.offer(req);
			}
			return true;
		}
	}

	@Override
	public void start() {
		synchronized (this) {
			if (workingThread == null) {
				workingThread = new Thread(this);
				workingThread.start();
			}
		}
	}

	@Override
	public void stop() {
		synchronized (this) {
			if (workingThread != null) {
				workingThread.interrupt();
				// A start() right after this makes a new thread; the old one ends by itself.
				workingThread = null;
			}
		}
	}

	@Override
	public void setResponceListener(ResponceListener listener) {
		synchronized (this) {
			this.listener = listener;
		}
	}

	/**
	 * 每次从队列拿请求前，都检查线程是否被中断或实例是否被禁用
	 */
	@Override
	public void run() {

		while (true) {
			
			synchronized (this) {
				if(Thread.currentThread().isInterrupted() || disabled){
					// The field is cleared only if it still names this thread, so a thread started
					// after stop() is not lost.
					if (workingThread == Thread.currentThread()) workingThread = null;
					break;
				}
			}
			
			RequestWrapper req = null;
			synchronized (simpleLocker) {
				req = requestQueue.poll();
			}
			// Empty queue: wait 500 ms and poll again; an interrupt during the wait ends the
			// thread.
			if (req == null) {
				try {
					Thread.sleep(DEFAULT_SLEEP_TIME / 2);
				} catch (InterruptedException e) {
					if (workingThread == Thread.currentThread()) workingThread = null;
					break;
				}
				continue;
			}
			//execute in current thread
			ResponceWrapper resp = syncSend(req);
			ResponceListener listener = this.listener;
			if (listener != null) {
				listener.onResponce(resp);
			}

			// Removed only after onResponce returns, so resending the same code from inside the
			// callback is dropped as a duplicate.
			synchronized (simpleLocker) {
				requestMap.remove(req.reqCode);
			}
			
			synchronized (this) {
				if(Thread.currentThread().isInterrupted()){
					if (workingThread == Thread.currentThread()) workingThread = null;
					break;
				}
			}
			
			try {
				// A 300 ms pause between requests.
				Thread.sleep(300l);
			} catch (InterruptedException e) {
				if (workingThread == Thread.currentThread()) workingThread = null;
				break;
			}
		}

	}
}
