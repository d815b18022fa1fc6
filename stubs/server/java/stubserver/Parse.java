/*
 * Stand-in part of StubServer: the push service's installation calls that the Parse SDK makes when it
 * saves the device's installation (on subscribing to a channel): POST /1/classes/_Installation
 * creates it, PUT /1/classes/_Installation/<objectId> updates it. Nothing is stored and no push is
 * sent: a create is answered with the objectId of the request's installationId and the time, an
 * update with the time, and the SDK keeps the fields and channels it sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class Parse {

	private static final String JSON = "application/json";
	private static final String INSTALLATIONS = "/1/classes/_Installation";

	void handle(HttpExchange exchange, String path) throws Exception {
		String method = exchange.getRequestMethod();
		JSONObject installation = new JSONObject(StubServer.body(exchange));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		if (method.equals("POST") && path.equals(INSTALLATIONS))
			StubServer.reply(exchange, 201, JSON, new JSONObject()
					.put("objectId", installation.getString("installationId").replace("-", "")).put("createdAt", now).toString());
		else if (method.equals("PUT") && path.startsWith(INSTALLATIONS + "/"))
			StubServer.reply(exchange, 200, JSON, new JSONObject().put("updatedAt", now).toString());
		else
			StubServer.reply(exchange, 404, JSON, new JSONObject().put("code", 101).put("error", "not found").toString());
	}
}
