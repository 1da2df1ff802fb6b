/*
 * Queues HTTP events from any thread and delivers them in order to native handlers. The push
 * methods append to the queue under its lock. event_proc drains the queue while holding that same
 * lock, so pushes wait until draining ends, and calls the matching native method for each entry.
 */
package jp.co.obnonix.seven.fine;

import java.util.LinkedList;

public class JavaUtilEvent {

    private static class EventElement {
		public final EVENT event;
		/**
		 * Arguments in the order each native handler expects; null for HTTP_FINISH.
		 */
		public final Object[] params;
		public EventElement(EVENT event, Object[] params) {
			this.event = event;
			this.params = params;
		}
	}

	private static enum EVENT {
		HTTP_RESPONCE,
		HTTP_RECEIVE_DATA,
		HTTP_FINISH,
		HTTP_ERROR,
	}

	private static LinkedList<EventElement> event_queue_ = new LinkedList<EventElement>();

	private static void push(EventElement e) {
		synchronized (event_queue_) {
			event_queue_.addLast(e);
		}
	}

	public static void pushHttpResponce( int code ) {
		// The int is boxed as an Integer here and cast back in event_proc.
		push( new EventElement( EVENT.HTTP_RESPONCE, new Object[]{ code } ) );
	}
	public static void pushHttpReceiveData( byte[] data ) {
		push( new EventElement( EVENT.HTTP_RECEIVE_DATA, new Object[]{ data } ) );
	}
	public static void pushHttpFinish() {
		push( new EventElement( EVENT.HTTP_FINISH, null) ); 
	}

	public static void pushHttpError( String title, String message) {
		push( new EventElement( EVENT.HTTP_ERROR, new Object[]{ title, message } ) ); 
	}

	public static void event_proc()
	{
		synchronized (event_queue_) {
			while (! event_queue_.isEmpty()) {
				// Each entry is removed before its handler runs. If a handler throws, only that
				// entry is lost and the later entries stay queued.
				EventElement ev = event_queue_.removeFirst();
				switch(ev.event)
				{
				case HTTP_RESPONCE:
					eventHttpResponce( (Integer)ev.params[0] );
					break;
					
				case HTTP_RECEIVE_DATA:
					eventHttpReceiveData( (byte[])ev.params[0] );
					break;

				case HTTP_FINISH:
					eventHttpFinish();
					break;
					
				case HTTP_ERROR:
					eventHttpError( (String)ev.params[0], (String)ev.params[1] );
					break;
				}
			}
		}
	}

	/**
	 * These are implemented in native code, so the library that defines them must be loaded before
	 * event_proc runs.
	 */
	private static native void eventHttpResponce( int code );
	private static native void eventHttpReceiveData( byte[] data );
	private static native void eventHttpFinish();
	private static native void eventHttpError( String title, String message );
}
