/*
 * Adapts WebLogic tool log events to the workspace logging service while remembering fatal and
 * error messages for later reporting. Both log methods pick the handler the same way: levels at or
 * above FATAL go to fatal, exactly ERROR, WARNING or INFO go to their own handlers, and anything
 * else goes to debug. Events with a source URI get the file and line appended to the text. Only
 * fatal and error texts are kept, and getAllErrMsgs joins them into one message; the lists are
 * never cleared, so one logger collects across all its calls.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.io.File;
import java.util.ArrayList;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.tools.logging.Logger;

/**
 * Logs stuff
 * 
 */
public class JwsLogger implements Logger {

	private ArrayList<String> _fatalErrMsgs = new ArrayList<String>();
	private ArrayList<String> _errorMsgs = new ArrayList<String>();

	public void log(EventLevel lvl, LogEvent e) {
		SourcePosition pos = null;
		String message = e.getText();
		// Without a source URI no position is added, since SourcePosition would otherwise build a
		// File from a null URI.
		if (e.getSourceURI() != null)
			pos = new SourcePosition(e);

		if (lvl.compareTo(EventLevel.FATAL) >= 0) {
			logFatal(pos, message);
		} else if (lvl.compareTo(EventLevel.ERROR) == 0) {
			logError(pos, message);
		} else if (lvl.compareTo(EventLevel.WARNING) == 0) {
			logWarning(pos, message);
		} else if (lvl.compareTo(EventLevel.INFO) == 0) {
			logInfo(pos, message);
		} else {
			printDebug(pos, message);
		}
	}

	public void log(EventLevel lvl, String message) {
		if (lvl.compareTo(EventLevel.FATAL) >= 0) {
			logFatal(null, message);
		} else if (lvl.compareTo(EventLevel.ERROR) == 0) {
			logError(null, message);
		} else if (lvl.compareTo(EventLevel.WARNING) == 0) {
			logWarning(null, message);
		} else if (lvl.compareTo(EventLevel.INFO) == 0) {
			logInfo(null, message);
		} else {
			printDebug(null, message);
		}
	}

	/**
	 * Returns null when nothing was logged at error or fatal level. The counter runs across both
	 * lists, so with one fatal "A" and one error "B" the result is the fatal heading, A, the error
	 * heading, a newline, then B.
	 */
	public String getAllErrMsgs(ResourceLoader loader) {
		StringBuffer msg = new StringBuffer();
		int numErrs = 0;

		if (_fatalErrMsgs.size() > 0) {
			msg.append(loader.resource("fatal-err-msg"));
			for (String err : _fatalErrMsgs) {
				if (numErrs++ > 0)
					msg.append('\n');

				msg.append(err);
			}
		}

		if (_errorMsgs.size() > 0) {
			msg.append(loader.resource("error-msg"));
			for (String err : _errorMsgs) {
				if (numErrs++ > 0)
					msg.append('\n');

				msg.append(err);
			}
		}

		return (msg.length() > 0) ? msg.toString() : null;
	}

	private void logFatal(SourcePosition pos, String message) {
		String msg = format(pos, message);
		LoggingService.logFatal(WebServicesCorePlugin.getDefault(), msg);
		_fatalErrMsgs.add(msg);
	}

	private void logError(SourcePosition pos, String message) {
		String msg = format(pos, message);
		LoggingService.logError(WebServicesCorePlugin.getDefault(), msg);
		_errorMsgs.add(msg);
	}

	private void logWarning(SourcePosition pos, String message) {
		String msg = format(pos, message);
		LoggingService.logWarning(WebServicesCorePlugin.getDefault(), msg);
	}

	private void logInfo(SourcePosition pos, String message) {
		String msg = format(pos, message);
		LoggingService.logInfo(WebServicesCorePlugin.getDefault(), msg);
	}

	private void printDebug(SourcePosition pos, String message) {
		LoggingService.logDebug(WebServicesCorePlugin.getDefault(), format(pos, message));
	}

	private static String format(SourcePosition pos, String msg) {
		if (pos == null) {
			return msg;
		} else {
			return msg + " (" + pos.file() + ", line " + pos.line() + ')'; //$NON-NLS-1$
		}
	}

	private static class SourcePosition {
		private LogEvent _logEvent = null;

		public SourcePosition(LogEvent logEvent) {
			_logEvent = logEvent;
		}

		/**
		 * new File(URI) accepts only absolute file: URIs and throws IllegalArgumentException for
		 * any other.
		 */
		public File file() {
			return new File(_logEvent.getSourceURI());
		}

		public int line() {
			return _logEvent.getLine();
		}

		public int column() {
			return _logEvent.getColumn();
		}
	}
}
