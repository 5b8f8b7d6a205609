/*
 * Stand-in for the web service at DataManager.API_URL: a small HTTP server on 127.0.0.1 that
 * answers every op DataManager posts, on its own state (users, PINs, tickets, credit) and on the
 * countries, rates, texts and top-ups of data.json beside this file. SMS, calls and e-mails it
 * "sends" and the messages it receives are written to its log (standard output, kept in memory
 * too); what it sends is kept in its outbox.
 */
package com.belderen.wsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("unchecked")
public class WsStubServer {

	/** The system property that DataManager.API_URL reads. */
	public static final String URL_PROPERTY = "belderen.api.url";
	public static final String DATA_FILE = "stubs/com/belderen/wsstub/data.json";

	private static WsStubServer shared;

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final Map<String, Object> data;
	private final List<Map<String, Object>> countries;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> tickets = new HashMap<String, User>();
	private final Set<String> usedTokens = new HashSet<String>();
	private final Set<String> usedCodes = new HashSet<String>();
	private final List<String[]> outbox = new ArrayList<String[]>();
	private final List<String> log = new ArrayList<String>();

	private static class User {
		String cli, pin, username, password, email, language, newsletter, sex, age, zone;
		Map<String, Object> country;
		BigDecimal credit = BigDecimal.ZERO;
	}

	/** A request the service refuses, with its error code. */
	private static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public WsStubServer(int port, String dataFile) throws IOException {
		data = mapper.readValue(new File(dataFile), Map.class);
		countries = (List<Map<String, Object>>) data.get("countries");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** One server for the whole JVM on a free port, with the app's setting pointed at it. */
	public static synchronized WsStubServer shared() throws IOException {
		if (shared == null) {
			shared = new WsStubServer(0, DATA_FILE);
			System.setProperty(URL_PROPERTY, shared.apiUrl());
		}
		return shared;
	}

	public static void main(String[] args) throws IOException {
		WsStubServer s = new WsStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("Web-service stand-in: -D" + URL_PROPERTY + "=" + s.apiUrl());
	}

	public String apiUrl() {
		return base() + "/ws";
	}

	/** The text of the last SMS or call sent to a number, or null. */
	public synchronized String lastMessageTo(String number) {
		String to = normalize(number, "+");
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[0].equals(to)) {
				return outbox.get(i)[1];
			}
		}
		return null;
	}

	/** The lines of this service's log so far. */
	public synchronized String log() {
		return String.join("\n", log);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
		String op = query.get("op");
		int status = 200;
		byte[] body;
		synchronized (this) {
			if (op == null) {
				String page = exchange.getRequestURI().getPath().substring(1);
				Object text = texts(query).get(page);
				status = text instanceof String ? 200 : 404;
				body = ("<html><body><h1>" + page + "</h1><p>" + text + "</p></body></html>")
						.getBytes(StandardCharsets.UTF_8);
			} else {
				Object reply;
				try {
					reply = answer(op, readForm(exchange.getRequestBody()));
				} catch (Refused r) {
					reply = response(r.code, r.getMessage(), null);
					if (op.equals("WS_CheckPincode")) {
						reply = map("Response", reply);
					} else if (op.endsWith("Rate")) {
						status = 400; // these replies have no place for an error code
					}
				}
				body = mapper.writeValueAsBytes(reply);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	private Map<String, String> readForm(InputStream in) throws IOException {
		byte[] raw = in.readAllBytes();
		Map<String, String> form = new HashMap<String, String>();
		if (raw.length > 0) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) mapper.readValue(raw, Map.class)).entrySet()) {
				form.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		return form;
	}

	private Object answer(String op, Map<String, String> form) {
		switch (op) {
		case "WS_GetListCountries":
			return countryList(false);
		case "WS_GetAllCountries":
			return countryList(true);
		case "WS_GetUrlFaq":
			return map("InfoMessage", base() + "/faq?language=" + language(form));
		case "WS_GetUrlPrivacy":
			return map("InfoMessage", base() + "/privacy?language=" + language(form));
		case "WS_GetMessageSms":
			return map("InfoMessage", texts(form).get("sms"));
		case "WS_GetMessageEmail":
			return map("InfoMessage", texts(form).get("email"));
		case "WS_GetMessageFacebook":
			return map("InfoMessage", texts(form).get("facebook"));
		case "WS_GetMessageTwitter":
			return map("InfoMessage", texts(form).get("twitter"));
		case "WS_GetDefaultMessageFeedback":
			return map("InfoMessage", texts(form).get("feedback"));
		case "WS_GetDefaultMessageSupport":
			return map("InfoMessage", texts(form).get("support"));
		case "WS_GetListSupport":
			return texts(form).get("subjects");
		case "WS_Register":
			return register(form);
		case "WS_GetSmsPassword":
		case "WS_RegisterCallBack":
			User known = users.get(normalize(form.get("cli"), "+"));
			if (known == null) {
				throw new Refused("25", "Unknown number");
			}
			sendPin(known, op.equals("WS_RegisterCallBack"));
			return response("00", "PIN sent", null);
		case "WS_CheckPincode":
			return checkPin(form);
		case "WS_Login":
			for (User u : users.values()) {
				if (u.username != null && u.username.equals(form.get("userName"))
						&& u.password.equals(form.get("password"))) {
					return response("00", "Welcome", newTicket(u));
				}
			}
			throw new Refused("26", "Wrong username or password");
		default:
			String ticket = form.get("userTicket");
			User user = tickets.get(ticket);
			if (user == null) {
				throw new Refused("20", "Unknown ticket");
			}
			return ticketed(op, form, user, ticket);
		}
	}

	private Object ticketed(String op, Map<String, String> form, User user, String ticket) {
		switch (op) {
		case "WS_GetCredit":
			return response("00", money(user.credit), ticket);
		case "WS_FastCall": {
			Map<String, Object> to = countryOf(normalize(form.get("destinationNumber"), prefix(user.country)));
			if (user.credit.compareTo(rate(to, "mobileRate")) < 0) {
				throw new Refused("22", "Credit too low");
			}
			return response("00", (String) user.country.get("access"), ticket);
		}
		case "WS_SendSms":
		case "WS_SendSmsFriend": {
			String to = normalize(form.get("destinationNumber"), prefix(user.country));
			String message = form.get("message");
			BigDecimal cost = smsCost(to, (message.length() + 159) / 160);
			if (user.credit.compareTo(cost) < 0) {
				throw new Refused("22", "Credit too low");
			}
			user.credit = user.credit.subtract(cost);
			send(to, "SMS", user.cli + ": " + message);
			return response("00", money(user.credit), ticket);
		}
		case "WS_GetCostSms":
			return response("00", money(smsCost(normalize(form.get("destinationNumber"), prefix(user.country)),
					Integer.parseInt(form.get("numSms")))), ticket);
		case "WS_GetContactRate": {
			String to = normalize(form.get("destinationNumber"), prefix(user.country));
			Map<String, Object> c = countryOf(to);
			String national = to.substring(prefix(c).length());
			boolean mobile = false;
			for (String start : (List<String>) c.get("mobile")) {
				mobile |= national.startsWith(start);
			}
			return map("Cost", money(rate(c, mobile ? "mobileRate" : "landline")), "FlagName", c.get("name"));
		}
		case "WS_GetCountryRate":
			for (Map<String, Object> c : countries) {
				if (String.valueOf(c.get("id")).equals(form.get("idCountry"))) {
					return map("CostLandLine", c.get("landline"), "CostMobile", c.get("mobileRate"),
							"CostSms", c.get("sms"), "Currency", data.get("currency"));
				}
			}
			throw new Refused("23", "Unknown country");
		case "WS_TopUp_Android":
			return topUp(user, ticket, (Map<String, Object>) data.get("products"), form.get("productId"),
					usedTokens, form.get("token"));
		case "WS_TopUp":
			return topUp(user, ticket, (Map<String, Object>) data.get("topUpCodes"), form.get("payString"),
					usedCodes, form.get("payString"));
		case "WS_CompleteInfo":
			user.sex = form.get("sesso");
			user.age = form.get("eta");
			user.zone = form.get("zona");
			return response("00", "Saved", ticket);
		case "WS_SendQuestion":
		case "WS_SendFeedback":
			log("received " + op + " from " + user.cli + " <" + form.get("email") + "> "
					+ form.get("supportObject") + ": " + form.get("question"));
			return response("00", "Thank you, we will answer by e-mail", ticket);
		case "WS_SendEmailFriend":
			send(form.get("emailAddress"), "E-mail", user.cli + ": " + form.get("message"));
			return response("00", "E-mail sent", ticket);
		default:
			throw new Refused("10", "Unknown op " + op);
		}
	}

	private Object register(Map<String, String> form) {
		String cli = normalize(form.get("cli"), "+");
		Map<String, Object> country = null;
		for (Map<String, Object> c : countries) {
			if (c.get("access") != null && String.valueOf(c.get("id")).equals(form.get("idCountry"))) {
				country = c;
			}
		}
		if (country == null || !cli.startsWith(prefix(country))) {
			throw new Refused("23", "Invalid number for the country");
		}
		User user = users.get(cli);
		if (user == null) {
			user = new User();
			user.cli = cli;
			users.put(cli, user);
		}
		user.country = country;
		user.email = form.get("email");
		user.language = form.get("language");
		user.newsletter = form.get("isNewsLetterOn");
		sendPin(user, false);
		return response("00", "PIN sent by SMS", newTicket(user));
	}

	private Object checkPin(Map<String, String> form) {
		User user = users.get(normalize(form.get("cli"), "+"));
		if (user == null || user.pin == null || !user.pin.equals(form.get("pincode"))) {
			throw new Refused("21", "Wrong PIN");
		}
		user.pin = null;
		if (user.username == null) {
			user.username = user.cli.substring(1);
			user.password = String.format("%08d", random.nextInt(100000000));
			user.credit = new BigDecimal((String) data.get("welcomeCredit"));
		}
		return map("UserName", user.username, "Password", user.password, "NumberToCall",
				user.country.get("access"), "Response", response("00", "Welcome", newTicket(user)));
	}

	private Object topUp(User user, String ticket, Map<String, Object> amounts, String item, Set<String> used, String once) {
		if (item == null || !amounts.containsKey(item)) {
			throw new Refused("24", "Unknown product or code");
		}
		if (once == null || !used.add(once)) {
			throw new Refused("24", "Already credited");
		}
		user.credit = user.credit.add(new BigDecimal((String) amounts.get(item)));
		return response("00", money(user.credit), ticket);
	}

	private void sendPin(User user, boolean byCall) {
		user.pin = String.format("%04d", random.nextInt(10000));
		send(user.cli, byCall ? "Call" : "SMS", "Your PIN is " + user.pin);
	}

	private void send(String to, String kind, String text) {
		outbox.add(new String[] { to, text });
		log(kind + " to " + to + ": " + text);
	}

	private void log(String line) {
		log.add(line);
		System.out.println("[ws stand-in] " + line);
	}

	private String newTicket(User user) {
		String ticket = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tickets.put(ticket, user);
		return ticket;
	}

	private List<Map<String, Object>> countryList(boolean all) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : countries) {
			if (all || c.get("access") != null) {
				Map<String, Object> country = map("IdCountry", c.get("id"), "CountryName", c.get("name"),
						"Prefix", c.get("prefix"), "FlagName", c.get("name"), "IsDefault", Boolean.TRUE.equals(c.get("default")));
				list.add(country);
			}
		}
		return list;
	}

	/** The country whose prefix the number (in "+..." form) starts with; the longest prefix wins. */
	private Map<String, Object> countryOf(String number) {
		Map<String, Object> found = null;
		for (Map<String, Object> c : countries) {
			if (number.startsWith(prefix(c)) && (found == null || prefix(c).length() > prefix(found).length())) {
				found = c;
			}
		}
		if (found == null) {
			throw new Refused("23", "Unknown destination");
		}
		return found;
	}

	private BigDecimal smsCost(String to, int numSms) {
		return rate(countryOf(to), "sms").multiply(BigDecimal.valueOf(numSms));
	}

	/** A number in "+..." form: "00" before it becomes "+", and one without either gets home's prefix. */
	private static String normalize(String number, String home) {
		if (number == null || number.isEmpty()) {
			throw new Refused("10", "Missing number");
		}
		String n = number.replaceAll("[^0-9+]", "");
		return n.startsWith("+") ? n : n.startsWith("00") ? "+" + n.substring(2) : home + n;
	}

	private static String prefix(Map<String, Object> country) {
		return (String) country.get("prefix");
	}

	private static BigDecimal rate(Map<String, Object> country, String name) {
		return new BigDecimal((String) country.get(name));
	}

	private String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP) + " " + data.get("currency");
	}

	private Map<String, Object> texts(Map<String, String> form) {
		Map<String, Object> all = (Map<String, Object>) data.get("texts");
		Object texts = all.get(form.get("language"));
		return (Map<String, Object>) (texts != null ? texts : all.get("en"));
	}

	private static String language(Map<String, String> form) {
		return form.get("language") != null ? form.get("language") : "en";
	}

	private static Map<String, Object> response(String code, String message, String ticket) {
		return map("ErrorCode", code, "Message", message, "UserTicket", ticket);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static Map<String, String> decode(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
