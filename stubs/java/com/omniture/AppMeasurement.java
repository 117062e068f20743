package com.omniture;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Omniture (Adobe SiteCatalyst) AppMeasurement, the analytics SDK: no registry serves
 * it. The variables the app sets are plain fields; track() records the ones set, in TRACKED, in
 * place of sending them to the tracking server.
 */
public class AppMeasurement {

	/** Each track() call: the variables set at that moment, by name. */
	public static final List<Map<String, Object>> TRACKED = new ArrayList<Map<String, Object>>();

	public String account, channel, charSet, currencyCode, events, hier1, linkName, pageName, pageURL,
			products, purchaseID, server, trackingServer, trackingServerSecure, visitorNamespace;
	public int cookieDomainPeriods;
	/**
	 * Declares only these eVars and props; the real AppMeasurement has eVar1 to eVar75 and prop1
	 * to prop75.
	 */
	public String eVar4, eVar5, eVar8, eVar9, eVar15, eVar16, eVar18, eVar19, eVar20, eVar23, eVar25,
			eVar32, eVar52, eVar62, eVar69;
	public String prop5, prop6, prop7, prop8, prop9, prop16, prop19, prop21, prop22, prop25, prop28,
			prop29, prop46, prop75;

	public AppMeasurement(Context pContext) {
	}

	public void track() {
		Map<String, Object> vValues = new LinkedHashMap<String, Object>();
		for (Field vField : AppMeasurement.class.getFields()) {
			try {
				Object vValue = vField.get(this);
				if (vField.getType() == String.class && vValue != null) {
					vValues.put(vField.getName(), vValue);
				}
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
		synchronized (TRACKED) {
			TRACKED.add(vValues);
		}
	}
}
