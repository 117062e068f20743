/*
 * Holds a single ExceptionHandler instance, created once when the class loads, with aspectOf
 * returning it and hasAspect reporting whether creation succeeded.
 */
package com.ixvoza.lib.seclibng;

import org.aspectj.lang.NoAspectBoundException;

public class ExceptionHandler {
	public static ExceptionHandler ajc$perSingletonInstance;
	private static Throwable ajc$initFailureCause;

	// Singleton aspect instance; a failure during creation is kept for aspectOf()
	static {
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ExceptionHandler();
	}

	/**
	 * Throws NoAspectBoundException, with the saved creation failure as its cause, when no
	 * instance exists.
	 */
	public static ExceptionHandler aspectOf() {
		ExceptionHandler instance = ajc$perSingletonInstance;
		if (instance == null) {
			throw new NoAspectBoundException("com.ixvoza.lib.seclibng.ExceptionHandler", ajc$initFailureCause);
		}
		return instance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
}
