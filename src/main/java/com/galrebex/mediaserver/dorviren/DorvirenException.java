package com.galrebex.mediaserver.dorviren;

import com.dorviren.sdk.DorvirenError;

/**
 * The private constructors limit subclasses to the nested classes below, because nested classes
 * can reach private members of the enclosing class.
 */
public abstract class DorvirenException extends Exception{
	private DorvirenException(String detailMessage) {
		super(detailMessage);
	}

	private DorvirenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Gets the exception representing the DorvirenError
	 */
	public static <T extends DorvirenException> T fromError(DorvirenError error) {
		// Only ProhibitedUOP maps to ProhibitedException, compared by its int code; any other
		// error becomes UnhandledException. The cast is unchecked, so a caller asking for the
		// wrong T gets a ClassCastException at its own assignment.
		return (error.toInt()==DorvirenError.ProhibitedUOP.toInt()) ? (T)(new ProhibitedException()) :(T)(new UnhandledException(error));
	}

	/**
	 * Wraps a DorvirenError that the app does not handle.
	 */
	public static class UnhandledException extends DorvirenException {
		
		public UnhandledException(DorvirenError error)
		{
			super(String.format("Unhandled %s by the app. (Error code: %d) (Error message: %s)", "DorvirenException", error.toInt(), error.toString()));
		}
	}
	
	/**
	 * Something went wrong while converting metapools into POJOs
	 */
	public static class MetapoolConversionException extends DorvirenException{
		public MetapoolConversionException(Exception e) {
			super("Problem in converting metapool into POJO", e);
		}
	}
	
	/**
	 * Operation is prohibited by the disc manufacturers
	 */
	public static class ProhibitedException extends DorvirenException {
		/**
		 * Private, so fromError is the only way to obtain one.
		 */
		private ProhibitedException() {
			super("The operation could not be completed because it is prohibited by the disc manufacturers");
		}
	}
}
