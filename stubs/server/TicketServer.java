/*
 * Stand-in for the outside services the app talks to, for tests and local runs (JDK only):
 * - the ticketing web service: POST /GetUrl and POST /api/<Name> (replies wrapped in
 *   <string xmlns="http://tempuri.org/">), with stations, destinations and a timetable read from
 *   stubs/server/tickets.txt and orders kept in memory;
 * - the Baidu weather API: GET /telematics/v3/weather (reached through the HTTP proxy 127.0.0.1:8088);
 * - the China Construction Bank WAP payment page: GET /ccb/payIndex.jsp, which never pays, and the
 *   bank's payment notice POST /ccb/notify (only test code sends it).
 * Also serves the home image and page, the weather icons and the upgrade download.
 * Run alone from the project root: java stubs/server/TicketServer.java (listens on 127.0.0.1:8088).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public class TicketServer implements HttpHandler {
	static final String DATA_FILE = "stubs/server/tickets.txt";
	static final String PARAM_FILE = "src/main/assets/param.properties";
	static final Map<Integer, TicketServer> RUNNING = new HashMap<Integer, TicketServer>();
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] SKY = { "晴", "多云", "阴", "小雨", "阵雨", "中雨", "雷阵雨", "小雪" };
	static final int[] SKY_RGB = { 0xF5B800, 0x9FB6CD, 0x7A7A7A, 0x4F94CD, 0x5CACEE, 0x36648B, 0x6A5ACD, 0xE0EEEE };
	static final String[] WIND = { "东风", "东南风", "南风", "西南风", "西风", "西北风", "北风", "东北风" };
	static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	static boolean log = false;

	static class Unit { String id, name; int begin, end; }
	static class Station { String id, name, stationId, stationName, city, cityCode, sale, check, note; Unit unit; }
	static class Dest { String id, name, code, city, area, province; Unit unit; }
	static class Bus {
		String id, kind, typeId, typeName, model, companyId, company, gate;
		Station station; Dest dest; LocalTime time;
		int seats, beds, adds, canHalf, canChild, sold;
		double[] price = new double[3];
		int capacity(int c) { return c == 0 ? seats : c == 1 ? beds : adds; }
		int soldAt(int c) { return c == (seats > 0 ? 0 : 1) ? sold : 0; }
	}
	static class Order {
		String number, password, seatType, idCard, phone, ttpId, created, seatNumbers = "", gate = "";
		Bus bus; LocalDate date; int full, half, child, status; double fullPrice, halfPrice, fee; long time;
		double amount() { return full * fullPrice + half * halfPrice; }
	}

	final int port;
	HttpServer server;
	ExecutorService pool;
	String minVersion = "3.0", newestVersion = "3.12", onlyCity;
	long unpaidTimeout = 15 * 60 * 1000L;

	String partnerId, desKey;
	boolean valain;
	String[] account, home, bank;
	String welcome = "";
	List<String[]> news = new ArrayList<String[]>(), seatTypes = new ArrayList<String[]>();
	Map<String, Unit> units = new LinkedHashMap<String, Unit>();
	Map<String, Station> stations = new LinkedHashMap<String, Station>();
	Map<String, Dest> dests = new LinkedHashMap<String, Dest>();
	Map<String, Bus> buses = new LinkedHashMap<String, Bus>();
	Map<String, String[]> hot = new HashMap<String, String[]>();
	Map<String, int[]> weather = new HashMap<String, int[]>();
	List<Order> orders = new ArrayList<Order>();
	int sequence;
	Random random = new Random();
	Map<String, byte[]> images = new HashMap<String, byte[]>();

	public static void main(String[] args) {
		log = true;
		TicketServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("TicketServer listening on http://127.0.0.1:" + s.port + " (API root " + s.base() + "/api, data " + DATA_FILE + ")");
	}

	/** Starts the server on 127.0.0.1:port, or returns the one already running there. */
	public static synchronized TicketServer start(int port) {
		TicketServer s = RUNNING.get(port);
		if (s != null) return s;
		s = new TicketServer(port);
		try {
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new RuntimeException("TicketServer: cannot listen on 127.0.0.1:" + port, e);
		}
		s.pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "TicketServer");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.createContext("/", s);
		s.server.setExecutor(s.pool);
		s.server.start();
		RUNNING.put(port, s);
		return s;
	}

	public void stop() {
		synchronized (TicketServer.class) {
			RUNNING.remove(port);
		}
		server.stop(0);
		pool.shutdownNow();
	}

	public synchronized void setVersions(String min, String newest) {
		minVersion = min;
		newestVersion = newest;
	}

	public synchronized void setUnpaidTimeoutMillis(long millis) {
		unpaidTimeout = millis;
	}

	/** Limits GetSellStation to the stations of one city; null gives all. */
	public synchronized void setOnlyCity(String cityName) {
		onlyCity = cityName;
	}

	TicketServer(int port) {
		this.port = port;
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(PARAM_FILE), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			System.err.println("TicketServer: " + PARAM_FILE + " not readable, using defaults");
		}
		partnerId = p.getProperty("partner.id", "NBGY01");
		desKey = p.getProperty("des.key", "nbgy2026");
		valain = "true".equals(p.getProperty("if.valain", "true").trim());
		try {
			load(Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("TicketServer: cannot read " + DATA_FILE + " (run from the project root)", e);
		}
	}

	void load(List<String> lines) {
		Map<String, String[]> types = new HashMap<String, String[]>(), companies = new HashMap<String, String[]>();
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			String k = f[0];
			if (k.equals("account")) {
				account = f;
			} else if (k.equals("welcome")) {
				welcome = f[1];
			} else if (k.equals("home")) {
				home = f;
			} else if (k.equals("news")) {
				news.add(f);
			} else if (k.equals("seat")) {
				seatTypes.add(f);
			} else if (k.equals("unit")) {
				Unit u = new Unit();
				u.id = f[1]; u.name = f[2]; u.begin = Integer.parseInt(f[3]); u.end = Integer.parseInt(f[4]);
				units.put(u.id, u);
			} else if (k.equals("station")) {
				Station s = new Station();
				s.id = f[1]; s.name = f[2]; s.stationId = f[3]; s.stationName = f[4]; s.unit = units.get(f[5]);
				s.city = f[6]; s.cityCode = f[7]; s.sale = f[8]; s.check = f[9]; s.note = f[10];
				stations.put(s.id, s);
			} else if (k.equals("dest")) {
				Dest d = new Dest();
				d.id = f[1]; d.name = f[2]; d.code = f[3]; d.city = f[4]; d.area = f[5]; d.province = f[6]; d.unit = units.get(f[7]);
				dests.put(d.id, d);
			} else if (k.equals("hot")) {
				hot.put(f[1], f[2].split(" "));
			} else if (k.equals("type")) {
				types.put(f[1], f);
			} else if (k.equals("company")) {
				companies.put(f[1], f);
			} else if (k.equals("bus")) {
				String id = f[1];
				for (String time : f[3].split(" ")) {
					Bus b = new Bus();
					b.id = id; b.station = stations.get(f[2]); b.time = LocalTime.parse(time); b.kind = f[4]; b.dest = dests.get(f[5]);
					b.typeId = f[6]; b.typeName = types.get(f[6])[2]; b.model = types.get(f[6])[3];
					b.companyId = f[7]; b.company = companies.get(f[7])[2]; b.gate = f[8];
					b.seats = Integer.parseInt(f[9]); b.beds = Integer.parseInt(f[11]); b.adds = Integer.parseInt(f[13]);
					for (int c = 0; c < 3; c++) b.price[c] = Double.parseDouble(f[10 + 2 * c]);
					b.canHalf = Integer.parseInt(f[15]); b.canChild = Integer.parseInt(f[16]); b.sold = Integer.parseInt(f[17]);
					buses.put(id, b);
					id = next(id);
				}
			} else if (k.equals("weather")) {
				weather.put(f[1], new int[] { Integer.parseInt(f[2]), Integer.parseInt(f[3]) });
			} else if (k.equals("bank")) {
				bank = f;
			}
		}
	}

	/** "H101" gives "H102": the trailing number counts up, keeping its width. */
	static String next(String id) {
		int i = id.length();
		while (i > 0 && Character.isDigit(id.charAt(i - 1))) i--;
		String digits = id.substring(i);
		return id.substring(0, i) + String.format("%0" + digits.length() + "d", Long.parseLong(digits) + 1);
	}

	String base() {
		return "http://127.0.0.1:" + port;
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> f = new HashMap<String, String>();
			if ("POST".equals(ex.getRequestMethod())) {
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
			}
			form(ex.getRequestURI().getRawQuery(), f);
			if (log) System.out.println(ex.getRequestMethod() + " " + path + " " + f);
			if (path.equals("/GetUrl")) {
				send(ex, 200, "text/xml; charset=utf-8", wrap(base() + "/api"));
			} else if (path.startsWith("/api/")) {
				String reply = api(path.substring(5), f);
				if (reply == null) {
					send(ex, 404, "text/xml; charset=utf-8", wrap(root("", "未知接口：" + path.substring(5))));
				} else {
					send(ex, 200, "text/xml; charset=utf-8", wrap(reply));
				}
			} else if (path.equals("/telematics/v3/weather")) {
				send(ex, 200, "application/json; charset=utf-8", weather(get(f, "location")));
			} else if (path.equals("/images/home.png")) {
				sendBytes(ex, 200, "image/png", image("home", 320, 160, 0x2E8B57));
			} else if (path.matches("/images/weather/[0-7]\\.png")) {
				int n = path.charAt(16) - '0';
				sendBytes(ex, 200, "image/png", image("w" + n, 48, 48, SKY_RGB[n]));
			} else if (path.equals("/news/home.html") && home != null) {
				send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + esc(home[1]) + "</title></head><body>" + home[2] + "</body></html>");
			} else if (path.equals("/download/nbgy.apk")) {
				sendBytes(ex, 200, "application/vnd.android.package-archive", ("NBGY update " + newestVersion + ": stand-in download, not a signed APK\n").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/ccb/payIndex.jsp")) {
				send(ex, 200, "text/html; charset=utf-8", payPage(f));
			} else if (path.equals("/ccb/notify")) {
				send(ex, 200, "text/plain; charset=utf-8", payNotice(get(f, "ORDERID")));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "Server error: " + t);
		}
	}

	/** Adds the fields of a form or query; a repeated name keeps its first value, a name without '=' means "". */
	static void form(String text, Map<String, String> f) {
		if (text == null) return;
		for (String part : text.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			if (!f.containsKey(name)) {
				f.put(name, value);
			}
		}
	}

	static String get(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v.trim();
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		sendBytes(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String wrap(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + esc(inner) + "</string>";
	}

	/** The usual reply: body (already XML) and error text. */
	static String root(String body, String error) {
		return "<root><body>" + body + "</body><ErrorMsg>" + esc(error) + "</ErrorMsg></root>";
	}

	static String error(String message) {
		return root("", message);
	}

	/** Appends <name><k1>v1</k1>...</name> (no outer element when name is null), values escaped. */
	static StringBuilder tags(StringBuilder sb, String name, Object... kv) {
		if (name != null) sb.append('<').append(name).append('>');
		for (int i = 0; i < kv.length; i += 2) {
			sb.append('<').append(kv[i]).append('>').append(esc(String.valueOf(kv[i + 1]))).append("</").append(kv[i]).append('>');
		}
		return name == null ? sb : sb.append("</").append(name).append('>');
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Reads "2026-12-07" or "2026-12-7"; null when it is no date. */
	static LocalDate date(String s) {
		try {
			String[] p = s.trim().split(" ")[0].split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What DesKey.decrypt reverses: DES/CBC/PKCS5Padding, key and IV the first 8 bytes of des.key, Base64. */
	String des(String text) {
		if (!valain) return text;
		try {
			byte[] key = desKey.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key, 0, 8));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	synchronized byte[] image(String name, int w, int h, int rgb) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < w * h; i++) img.setRGB(i % w, i / w, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return png;
	}

	// ---------------------------------------------------------------- ticketing service

	LocalDateTime departure(Bus b, LocalDate d) {
		return d.atTime(b.time);
	}

	boolean departed(Bus b, LocalDate d) {
		return !departure(b, d).isAfter(LocalDateTime.now());
	}

	boolean onSale(Unit u, LocalDate d) {
		LocalDate today = LocalDate.now();
		return !d.isBefore(today.plusDays(u.begin)) && !d.isAfter(today.plusDays(u.end));
	}

	/** Unpaid orders past the timeout are cancelled (11), paid ones whose bus has left are done (9). */
	void refresh() {
		long now = Clock.systemUTC().millis();
		for (Order o : orders) {
			if (o.status == 10 && now - o.time >= unpaidTimeout) {
				o.status = 11;
			} else if (o.status == 8 && departed(o.bus, o.date)) {
				o.status = 9;
			}
		}
	}

	static int seatClass(String seatType) {
		return "02".equals(seatType) ? 1 : "03".equals(seatType) ? 2 : "01".equals(seatType) ? 0 : -1;
	}

	boolean holds(Order o, Bus b, LocalDate d, int c) {
		return (o.status == 10 || o.status == 8) && o.bus == b && o.date.equals(d) && (c < 0 || seatClass(o.seatType) == c);
	}

	int remain(Bus b, LocalDate d, int c) {
		int left = b.capacity(c) - b.soldAt(c);
		for (Order o : orders) {
			if (holds(o, b, d, c)) left -= o.full + o.half;
		}
		return Math.max(left, 0);
	}

	Order find(String id) {
		for (Order o : orders) {
			if (o.number.equals(id)) return o;
		}
		for (Order o : orders) {
			if (id.equals(o.number + o.password)) return o;
		}
		return null;
	}

	synchronized String api(String name, Map<String, String> f) {
		refresh();
		if (name.equals("GetClientVersion")) {
			return root(minVersion + "," + newestVersion + "," + base() + "/download/nbgy.apk", "");
		} else if (name.equals("GetServerTime")) {
			return LocalDateTime.now().format(STAMP);
		} else if (name.equals("EnterGetNews")) {
			String type = get(f, "getType");
			if (type.equals("welcome")) return welcome;
			if (type.equals("home")) return "showUrl=" + base() + "/images/home.png|gotoUrl=" + base() + "/news/home.html";
			return "";
		} else if (name.equals("GetNews")) {
			return news(get(f, "getType"));
		} else if (name.equals("GetSeatTypes")) {
			StringBuilder sb = new StringBuilder();
			for (String[] s : seatTypes) tags(sb, "SeatType", "ID", s[1], "Name", s[2], "Note", s[3]);
			return root(sb.toString(), "");
		} else if (name.equals("GetUserCanSaleDays")) {
			return saleDays();
		} else if (name.equals("GetSellStation")) {
			return sellStations(get(f, "unitID"));
		} else if (name.equals("GetEndStation")) {
			return endStations(get(f, "unitID"), get(f, "sellStationID"));
		} else if (name.equals("GetHotStation")) {
			return hotStations(get(f, "unitID"));
		} else if (name.equals("GetBus4")) {
			return buses(f);
		} else if (name.equals("MakeOrder2")) {
			return makeOrder(f);
		} else if (name.equals("GetOrderStatus")) {
			Order o = find(get(f, "orderID"));
			return o == null ? error("订单不存在") : root(String.valueOf(o.status), "");
		} else if (name.equals("GetOrder")) {
			return order(get(f, "orderID"));
		} else if (name.equals("GetQueryOrder2")) {
			String ttpId = get(f, "ttpId");
			StringBuilder sb = new StringBuilder();
			for (Order o : orders) {
				if (o.ttpId.equals(ttpId)) {
					sb.append(sb.length() == 0 ? "" : ",").append(o.number);
				}
			}
			return root(sb.toString(), "");
		} else if (name.equals("GetReturnFee")) {
			Order o = find(get(f, "orderID"));
			return o == null ? error("订单不存在") : root(money(fee(o)), "");
		} else if (name.equals("ReturnOrder2")) {
			return returnOrder(get(f, "orderID"), get(f, "orderPassword"));
		} else if (name.equals("GetBankType")) {
			return root(tags(new StringBuilder(), "BankPayInfo", "BankType", bank[1], "Enabled", "1", "Note", bank[2], "P1", des(bank[3]), "P2", bank[4], "Orderby", "1").toString(), "");
		}
		return null;
	}

	String news(String type) {
		StringBuilder sb = new StringBuilder();
		for (String key : (type.equals("gpxzmzsm") ? "gpxz mzsm" : type).split(" ")) {
			for (String[] n : news) {
				if (n[1].equals(key)) tags(sb, "News", "Title", n[2], "Content", n[3]);
			}
		}
		return root(sb.toString(), "");
	}

	String saleDays() {
		LocalDate today = LocalDate.now();
		StringBuilder sb = tags(new StringBuilder("<PartnerAccount>"), null, "PartnerID", partnerId, "Name", account[1]);
		for (Unit u : units.values()) {
			tags(sb, "SellUnit", "UnitID", u.id, "UnitName", u.name, "PresellBeginDate", today.plusDays(u.begin).format(DAY), "PresellEndDate", today.plusDays(u.end).format(DAY));
		}
		tags(sb, null, "PersonOrderCountMax", account[2], "PersonOrderCancelMax", account[3], "PersonOrderTicketMax", account[4]);
		return root(sb.append("</PartnerAccount>").toString(), "");
	}

	String sellStations(String unitId) {
		LocalDate today = LocalDate.now();
		StringBuilder sb = new StringBuilder();
		for (Station s : stations.values()) {
			if ((!unitId.isEmpty() && !unitId.equals(s.unit.id)) || (onlyCity != null && !onlyCity.equals(s.city))) {
				continue;
			}
			tags(sb, "SellStation", "ID", s.id, "Name", s.name, "StationID", s.stationId, "StationName", s.stationName, "UnitID", s.unit.id,
					"UnitName", s.unit.name, "CityName", s.city, "CityCode", s.cityCode, "SaleEnabled", s.sale,
					"PresellBeginDate", today.plusDays(s.unit.begin).format(DAY), "PresellEndDate", today.plusDays(s.unit.end).format(DAY),
					"CheckTicketNote", s.note, "CheckTicketEnabled", s.check);
		}
		return root(sb.toString(), "");
	}

	/** The buses a unit (and sell station, "" = any) sells; stations that do not sell are left out. */
	boolean sells(Bus b, String unitId, String sellStationId) {
		return (unitId.isEmpty() || b.station.unit.id.equals(unitId)) && !"0".equals(b.station.sale)
				&& (sellStationId.isEmpty() || b.station.id.equals(sellStationId));
	}

	String endStations(String unitId, String sellStationId) {
		StringBuilder sb = new StringBuilder();
		for (Dest d : dests.values()) {
			Bus first = null;
			for (Bus b : buses.values()) {
				if (b.dest == d && sells(b, unitId, sellStationId)) {
					first = b;
					break;
				}
			}
			if (first == null) continue;
			tags(sb, "EndStation2", "ID", d.id, "Name", d.name, "AreaCode", d.area, "AreaName", d.name, "CityCode", d.area.substring(0, 4) + "00",
					"AreaType", d.area.endsWith("00") ? "1" : "2", "CityName", d.city, "ProvinceCode", d.area.substring(0, 2) + "0000",
					"ProvinceName", d.province, "UnitID", d.unit.id, "UnitName", d.unit.name, "InputCode", d.code, "SellStationCode", first.station.id);
		}
		return root(sb.toString(), "");
	}

	String hotStations(String unitId) {
		StringBuilder sb = new StringBuilder();
		for (Unit u : units.values()) {
			if ((!unitId.isEmpty() && !unitId.equals(u.id)) || hot.get(u.id) == null) continue;
			String city = "";
			for (Station s : stations.values()) {
				if (s.unit == u) {
					city = s.city;
					break;
				}
			}
			for (String id : hot.get(u.id)) tags(sb, "News", "Title", city + ":" + dests.get(id).name);
		}
		return root(sb.toString(), "");
	}

	String buses(Map<String, String> f) {
		Unit u = units.get(get(f, "unitID"));
		LocalDate d = date(get(f, "busDate"));
		if (u == null) return error("售票单位不存在");
		if (d == null) return error("乘车日期不正确");
		if (!onSale(u, d)) return error("所选日期不在预售期内");
		String des = get(f, "desStationID"), sell = get(f, "sellStationID");
		List<Bus> hits = new ArrayList<Bus>();
		for (Bus b : buses.values()) {
			if (sells(b, u.id, sell) && (des.isEmpty() || b.dest.id.equals(des)) && !departed(b, d)) {
				hits.add(b);
			}
		}
		Collections.sort(hits, new Comparator<Bus>() {
			public int compare(Bus a, Bus b) {
				int c = a.time.compareTo(b.time);
				return c != 0 ? c : a.id.compareTo(b.id);
			}
		});
		if ("0".equals(get(f, "returnMode"))) {
			return root(String.valueOf(hits.size()), "");
		}
		int size = number(get(f, "pageSize"), 10), page = Math.max(number(get(f, "pageSerial"), 1), 1);
		if (size <= 0) size = hits.size();
		StringBuilder sb = new StringBuilder();
		for (int i = (page - 1) * size; i < Math.min(page * size, hits.size()); i++) {
			bus3(sb, hits.get(i), d);
		}
		return root(sb.toString(), "");
	}

	void bus3(StringBuilder sb, Bus b, LocalDate d) {
		int seat = remain(b, d, 0), bed = remain(b, d, 1), add = remain(b, d, 2), children = 0;
		for (Order o : orders) {
			if (holds(o, b, d, -1)) children += o.child;
		}
		tags(sb, "Bus3", "ID", b.id, "Time", departure(b, d).format(STAMP), "RouteID", b.station.id + b.dest.id,
				"RouteName", b.station.city + "-" + b.dest.name, "SellStationID", b.station.id, "startStationName", b.station.name,
				"EndStationID", b.dest.id, "EndStationName", b.dest.name, "TypeID", b.typeId, "TypeName", b.typeName,
				"GuidePrice", money(b.price[0] > 0 ? b.price[0] : b.price[1]), "FullPrice", money(b.price[0]), "HalfPrice", money(half(b.price[0])),
				"BedFullPrice", money(b.price[1]), "BedHalfPrice", money(half(b.price[1])),
				"AdditionalFullPrice", money(b.price[2]), "AdditionalHalfPrice", money(half(b.price[2])), "Kind", b.kind,
				"TransportCompanyName", b.company, "TransPortCompanyID", b.companyId, "CheckGate", b.gate, "TotalSeat", b.seats + b.beds,
				"VehicleModel", b.model, "TakeChildrenQuantity", children, "SeatRemain", seat, "BedRemain", bed, "AdditionalRemain", add,
				"AddStatus", b.adds > 0 ? "1" : "0", "CanSell", seat + bed + add > 0 ? "1" : "0", "SellStationName", b.station.name,
				"UnitID", b.station.unit.id, "CanHalfQuantity", b.canHalf, "CanChildrenQuantity", b.canChild);
	}

	/** Half fare: half the full fare, to 0.5 yuan. */
	static double half(double full) {
		return Math.round(full) / 2.0;
	}

	String makeOrder(Map<String, String> f) {
		Bus b = buses.get(get(f, "busID"));
		LocalDate d = date(get(f, "busDate"));
		if (b == null || d == null) return error("班次不存在");
		if (!onSale(b.station.unit, d)) return error("乘车日期不在预售期内");
		if (departed(b, d)) return error("该班次已发车，不能购票");
		String begin = get(f, "beginStationID"), end = get(f, "endStationID");
		if (!begin.isEmpty() && !begin.equals(b.station.id)) return error("上车站与班次不符");
		if (!end.isEmpty() && !end.equals(b.dest.id)) return error("到站与班次不符");
		String seatType = get(f, "seatTypeID").isEmpty() ? "01" : get(f, "seatTypeID");
		int c = seatClass(seatType);
		if (c < 0 || b.price[c] <= 0) return error("该班次没有此座位类型");
		int full = number(get(f, "fullTicketCount"), -1), half = number(get(f, "halfTicketCount").isEmpty() ? "0" : get(f, "halfTicketCount"), -1);
		int child = number(get(f, "childerCount").isEmpty() ? "0" : get(f, "childerCount"), -1);
		if (full < 0 || half < 0 || child < 0) return error("票数不正确");
		if (full < 1) return error("必须购买一张全票");
		if (b.canHalf >= 0 && half > b.canHalf) return error(b.canHalf == 0 ? "该班次不售半票" : "半票数不能超过" + b.canHalf + "张");
		if (b.canChild >= 0 && child > b.canChild) return error(b.canChild == 0 ? "该班次不能携带免票儿童" : "携童数不能超过" + b.canChild + "位");
		if (child > full) return error("携童数不能大于全票数");
		int left = remain(b, d, c);
		if (full + half > left) return error("余票不足，剩余" + left + "张");
		Order o = new Order();
		o.number = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%04d", ++sequence);
		o.password = String.format("%06d", random.nextInt(1000000));
		o.bus = b;
		o.date = d;
		o.seatType = seatType;
		o.full = full;
		o.half = half;
		o.child = child;
		o.fullPrice = b.price[c];
		o.halfPrice = half(b.price[c]);
		o.idCard = get(f, "idCard");
		o.phone = get(f, "telphone");
		o.ttpId = get(f, "ttpId");
		o.status = 10;
		o.time = Clock.systemUTC().millis();
		o.created = LocalDateTime.now().format(STAMP);
		orders.add(o);
		return root(esc(des(o.number + o.password)), "");
	}

	boolean returnable(Order o) {
		return o.status == 8 && !departed(o.bus, o.date);
	}

	String order(String id) {
		Order o = find(id);
		if (o == null) return error("订单不存在");
		return root(tags(new StringBuilder(), "TicketOrder", "OrderID", o.number + o.password, "BusID", o.bus.id, "UnitID", o.bus.station.unit.id,
				"RouteName", o.bus.station.city + "-" + o.bus.dest.name, "FullTicketPrice", money(o.fullPrice), "FullTicketCount", o.full,
				"HalfTicketPrice", money(o.halfPrice), "HalfTicketCount", o.half, "StartStationID", o.bus.station.id, "EndStationName", o.bus.dest.name,
				"SeatNumber", o.seatNumbers, "CheckGate", o.gate, "OrderStatus", o.status, "IfReturn", returnable(o) ? "1" : "0").toString(), "");
	}

	/** Refund fee: 10% of the amount, to 0.5 yuan, at least 1 yuan. */
	static double fee(Order o) {
		return Math.max(1.0, Math.round(o.amount() * 0.1 * 2) / 2.0);
	}

	String returnOrder(String id, String password) {
		Order o = find(id);
		if (o == null) return error("订单不存在");
		if (o.status != 8) return error("订单状态为" + o.status + "，不能退票");
		if (!returnable(o)) return error("班次已发车，不能退票");
		if (!o.password.equals(password)) return error("取票密码不正确");
		o.status = 12;
		o.fee = fee(o);
		o.seatNumbers = "";
		return root("", "");
	}

	// ---------------------------------------------------------------- bank

	synchronized String payNotice(String number) {
		refresh();
		Order o = find(number);
		if (o == null) return "订单不存在";
		if (o.status != 10) return "订单状态为" + o.status + "，不能支付";
		int c = seatClass(o.seatType), first = (c == 2 ? o.bus.seats : 0) + o.bus.soldAt(c) + 1;
		TreeSet<Integer> taken = new TreeSet<Integer>();
		for (Order other : orders) {
			if (other.status == 8 && holds(other, o.bus, o.date, c) && !other.seatNumbers.isEmpty()) {
				for (String n : other.seatNumbers.split(",")) taken.add(Integer.valueOf(n));
			}
		}
		StringBuilder seats = new StringBuilder();
		for (int n = first, count = 0; count < o.full + o.half; n++) {
			if (!taken.contains(n)) {
				seats.append(count++ == 0 ? "" : ",").append(n);
			}
		}
		o.status = 8;
		o.seatNumbers = seats.toString();
		o.gate = o.bus.gate;
		return "SUCCESS";
	}

	synchronized String payPage(Map<String, String> f) {
		refresh();
		String[] keys = { "MERCHANTID", "POSID", "BRANCHID", "ORDERID", "PAYMENT", "CURCODE", "TXCODE", "WAPVER" };
		StringBuilder src = new StringBuilder();
		for (String k : keys) {
			src.append(src.length() == 0 ? "" : "&").append(k).append('=').append(get(f, k));
		}
		Order o = find(get(f, "ORDERID"));
		String message;
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>中国建设银行 手机支付</title></head><body><h3>中国建设银行 手机支付</h3>");
		if (!md5(src.toString()).equalsIgnoreCase(get(f, "MAC"))) {
			message = "MAC校验失败，支付请求无效";
		} else if (!bank[3].equals(get(f, "MERCHANTID")) || !bank[4].equals(get(f, "POSID"))) {
			message = "商户号或柜台号不正确";
		} else if (o == null) {
			message = "订单不存在";
		} else {
			page.append("<p>商户订单号：").append(esc(o.number)).append("</p><p>订单金额：").append(money(o.amount()))
					.append("元</p><p>支付金额：").append(esc(get(f, "PAYMENT"))).append("元</p>");
			message = "订单未支付";
		}
		return page.append("<p>").append(message).append("</p></body></html>").toString();
	}

	// ---------------------------------------------------------------- weather

	String weather(String city) {
		LocalDate today = LocalDate.now();
		StringBuilder sb = new StringBuilder("{\"date\":\"" + today.format(DAY) + "\",\"results\":");
		int[] w = weather.get(city);
		if (w == null) {
			return sb.append("null}").toString();
		}
		sb.append("[{\"currentCity\":\"").append(city).append("\",\"weather_data\":[");
		for (int i = 0; i < 3; i++) {
			LocalDate d = today.plusDays(i);
			int h = (city + d).hashCode() * 0x9E3779B1;
			h = (h ^ (h >>> 15)) & 0x7fffffff;
			double season = w[0] - w[1] * Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
			long high = Math.round(season + 3 + h % 5 - 2), low = high - 5 - (h / 7) % 4;
			int sky = (h / 31) % 7;
			if (sky >= 3 && sky <= 5 && low <= 0) {
				sky = 7;
			} else if (sky == 6 && high < 20) {
				sky = 3;
			}
			int level = (h / 211) % 3;
			String name = WEEK[d.getDayOfWeek().getValue() - 1] + " " + d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
			if (i == 0) {
				name += " (实时：" + (low + (high - low) * 2 / 3) + "℃)";
			}
			sb.append(i == 0 ? "" : ",").append("{\"date\":\"").append(name)
					.append("\",\"dayPictureUrl\":\"").append(base()).append("/images/weather/").append(sky).append(".png")
					.append("\",\"weather\":\"").append(SKY[sky])
					.append("\",\"wind\":\"").append(level == 0 ? "微风" : WIND[(h / 13) % 8] + (level == 1 ? "3-4级" : "4-5级"))
					.append("\",\"temperature\":\"").append(high).append(" ~ ").append(low).append("℃\"}");
		}
		return sb.append("]}]}").toString();
	}
}
