/*
 * ACRA report sender that turns a crash report into one JSON object and posts it to a fixed URI,
 * using ACRA's configured timeouts. Any failure, from building the JSON to making the request, is
 * rethrown as ReportSenderException.
 */
package au.com.nordalix.todayvip.app;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.HttpRequest;
import org.json.JSONObject;

import java.net.URL;
import java.util.Map;

/**
 * Posts each crash report as one JSON object; a field named in the mapping goes under the
 * mapped name, the others under their own.
 */
public class JsonSender implements ReportSender {
	private String mFormUri;
	private Map<ReportField, String> mMapping;

	public JsonSender(String formUri, Map<ReportField, String> mapping) {
		mFormUri = formUri;
		mMapping = mapping;
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		try {
			JSONObject json = new JSONObject();
			for (ReportField field : report.keySet()) {
				// The mapping is checked with containsKey, so only fields listed there are
				// renamed, and every other field goes under field.toString().
				String name = mMapping.containsKey(field) ? mMapping.get(field) : field.toString();
				json.put(name, report.get(field));
			}
			HttpRequest request = new HttpRequest();
			// Both timeouts are read from the running ACRA config, so ACRA must be initialised
			// before a report is sent.
			request.setConnectionTimeOut(ACRA.getConfig().connectionTimeout());
			request.setSocketTimeOut(ACRA.getConfig().socketTimeout());
			request.send(new URL(mFormUri), HttpSender.Method.POST, json.toString(), HttpSender.Type.JSON);
		} catch (Exception e) {
			throw new ReportSenderException("Error while sending JSON report to " + mFormUri, e);
		}
	}
}
