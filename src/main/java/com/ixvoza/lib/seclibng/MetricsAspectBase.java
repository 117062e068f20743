/*
 * Empty base class that MetricsAspect extends; it declares no members.
 */
package com.ixvoza.lib.seclibng;

public class MetricsAspectBase{
}
