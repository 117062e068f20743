// Stand-in for the app's Airship (urbanairship-react-native) exception logger, whose source and SDK
// interface are absent; it is only handed to the Airship package stand-in.
package com.cydelio.expection_loggers;

public class UAExceptionLogger {
}
