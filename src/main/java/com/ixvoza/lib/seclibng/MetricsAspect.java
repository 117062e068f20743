/*
 * Keeps one MetricsAspect instance, built when the class loads, with aspectOf returning it and
 * hasAspect reporting whether it exists.
 */
package com.ixvoza.lib.seclibng;

import org.aspectj.lang.NoAspectBoundException;

public class MetricsAspect extends MetricsAspectBase{
	public static MetricsAspect ajc$perSingletonInstance;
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
		ajc$perSingletonInstance = new MetricsAspect();
	}

	/**
	 * Throws NoAspectBoundException naming this class, with the stored cause, when the static
	 * block failed to create the instance.
	 */
	public static MetricsAspect aspectOf() {
		MetricsAspect instance = ajc$perSingletonInstance;
		if (instance == null) {
			throw new NoAspectBoundException("com.ixvoza.lib.seclibng.MetricsAspect", ajc$initFailureCause);
		}
		return instance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
}
