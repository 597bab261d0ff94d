/*
 * Loads the tables, pictures and properties once in the constructor, then serves them through the
 * JDK HttpServer on the loopback address, where port 0 lets the system choose the port that port()
 * reports. A POST body is parsed as namespace-aware XML with doctype declarations refused. The
 * first element inside Body names the method, and its child elements become parameters, with nil
 * or null="true" giving null. Read failures and runtime errors from the password check or the
 * handlers become a 500 SOAP Client fault. Results are wrapped in MethodResponse/MethodResult in
 * the caller's namespace, or tempuri.org when it has none.
 */
package com.bellarex.recipes.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the recipe SOAP service. Answers a POST on any host and path by the method name,
 * computing every answer from the files in the data folder: recipes.tsv, steps.tsv (tab-separated,
 * header row = XML field names), server.properties (password, batch size, group order per language)
 * and one picture per kind (chef, main, ingredient, prepar .png). A date written as -N means N days
 * before the day the server starts.
 */
public class RecipeServer {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String[] RECIPE_FIELDS = {"RecId", "Category", "Language", "RecipesName", "Complexity",
			"Servings", "PrepTime", "CookTime", "Time", "Calories", "Proteins", "Fats", "Carbohydrates", "Composition",
			"Publisher", "Programm", "Kitchen", "CreationDate", "LinkRecipe", "UpdateDate"};
	private static final String[] STEP_FIELDS = {"RecId", "Language", "NumberPrepar", "Preparation", "CountInPrepar"};
	private static final String[] IMAGE_KINDS = {"chef", "main", "ingredient", "prepar"};

	private final List<Map<String, String>> recipes;
	private final Map<String, List<Map<String, String>>> steps = new HashMap<>();
	private final Map<String, String> images = new HashMap<>();
	private final Properties props = new Properties();
	private final String password;
	private final int batch;
	private HttpServer server;

	private RecipeServer(Path dataDir) throws IOException {
		LocalDate today = LocalDate.now();
		recipes = readTable(dataDir.resolve("recipes.tsv"), today);
		recipes.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("RecId"))));
		for (Map<String, String> step : readTable(dataDir.resolve("steps.tsv"), today))
			steps.computeIfAbsent(key(step), k -> new ArrayList<>()).add(step);
		for (List<Map<String, String>> list : steps.values())
			list.sort(Comparator.comparingInt((Map<String, String> s) -> Integer.parseInt(s.get("NumberPrepar")))
					.thenComparingInt(s -> Integer.parseInt(s.get("CountInPrepar"))));
		for (String kind : IMAGE_KINDS)
			images.put(kind, Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir.resolve(kind + ".png"))));
		try (Reader in = Files.newBufferedReader(dataDir.resolve("server.properties"), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		password = props.getProperty("password", "");
		batch = Integer.parseInt(props.getProperty("batch", "100"));
	}

	public static RecipeServer start(int port, Path dataDir) throws IOException {
		RecipeServer rs = new RecipeServer(dataDir);
		rs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		rs.server.createContext("/", rs::handle);
		rs.server.setExecutor(Executors.newCachedThreadPool());
		rs.server.start();
		return rs;
	}

	public static RecipeServer start(int port) throws IOException {
		return start(port, Paths.get("stubs", "server", "data"));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		RecipeServer rs = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println(rs.port());
	}

	private static List<Map<String, String>> readTable(Path file, LocalDate today) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) continue;
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++) {
				String v = cells[i];
				if (header[i].endsWith("Date") && v.startsWith("-"))
					v = today.minusDays(Long.parseLong(v.substring(1))).format(DateTimeFormatter.BASIC_ISO_DATE);
				row.put(header[i], v);
			}
			rows.add(row);
		}
		return rows;
	}

	private static String key(Map<String, String> row) {
		return row.get("RecId") + "/" + row.get("Language");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "");
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Element call = null;
			Map<String, String> p = new HashMap<>();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Element env = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
				for (Element part : children(env))
					if ("Body".equals(part.getLocalName())) call = children(part).get(0);
				for (Element e : children(call))
					p.put(e.getLocalName(), isNil(e) ? null : e.getTextContent());
			} catch (Exception e) {
				send(ex, 500, fault("Client", "Bad request: " + e.getMessage()));
				return;
			}
			String method = call.getLocalName();
			String ns = call.getNamespaceURI() == null ? "http://tempuri.org/" : call.getNamespaceURI();
			String result;
			try {
				if (!password.isEmpty() && !password.equals(p.get("Password")))
					throw new IllegalArgumentException("Wrong password");
				result = answer(method, p);
			} catch (RuntimeException e) {
				send(ex, 500, fault("Client", e.getMessage()));
				return;
			}
			send(ex, 200, envelope("<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + result
					+ "</" + method + "Result></" + method + "Response>"));
		} finally {
			ex.close();
		}
	}

	private String answer(String method, Map<String, String> p) {
		switch (method) {
			case "GetCountRecipes": return getCountRecipes(p.get("Language"));
			case "GetCategoryGroups": return getCategoryGroups(p.get("Language"));
			case "GetTheMaxRecipes": return getTheMaxRecipes(p.get("Language"), Integer.parseInt(param(p, "MaxRecId")),
					p.get("MaxUpdateDate"), param(p, "Programm"));
			case "GetImageMultiple": return getImageMultiple(recipe(param(p, "RecId"), p.get("Language")));
			case "GetImage": return getImage(recipe(param(p, "RecId"), p.get("Language")), param(p, "Type"),
					Integer.parseInt(param(p, "iNumber")));
			default: throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	private String getCountRecipes(String language) {
		List<Map<String, String>> list = recipes(language);
		String maxDate = "";
		for (Map<String, String> r : list)
			if (r.get("UpdateDate").compareTo(maxDate) > 0) maxDate = r.get("UpdateDate");
		return "<CountRecipes>" + list.size() + "</CountRecipes><MaxRecId>" + list.get(list.size() - 1).get("RecId")
				+ "</MaxRecId><MaxUpdateDate>" + maxDate + "</MaxUpdateDate>";
	}

	private String getCategoryGroups(String language) {
		List<Map<String, String>> list = recipes(language);
		StringBuilder rows = new StringBuilder();
		for (String type : new String[]{"Category", "Cuisine"}) {
			String field = type.equals("Category") ? "Category" : "Kitchen";
			Set<String> found = new LinkedHashSet<>();
			for (Map<String, String> r : list)
				for (String v : r.get(field).split(";"))
					if (!v.trim().isEmpty()) found.add(v.trim());
			List<String> listed = Arrays.asList(props.getProperty("groups." + language, "").split(";"));
			List<String> values = new ArrayList<>(found);
			values.sort(Comparator.comparingInt(v -> listed.contains(v) ? listed.indexOf(v) : listed.size()));
			int order = 0;
			for (String value : values) {
				Map<String, String> tile = null;
				int count = 0;
				for (Map<String, String> r : list) {
					if (!lower(r.get(field)).contains(lower(value))) continue;
					count++;
					if (tile == null || r.get("CreationDate").compareTo(tile.get("CreationDate")) >= 0) tile = r;
				}
				Map<String, String> row = new LinkedHashMap<>();
				row.put("Type", type);
				row.put("Value", value);
				row.put("Language", language);
				row.put("GroupOrder", String.valueOf(++order));
				row.put("RecId", tile.get("RecId"));
				row.put("CountRecipes", String.valueOf(count));
				row.put("CreationDate", tile.get("CreationDate"));
				rows.append(element("Table", row));
			}
		}
		return "<DataGroups>" + dataSet(rows) + "</DataGroups>";
	}

	private String getTheMaxRecipes(String language, int maxRecId, String maxUpdateDate, String programm) {
		StringBuilder rows = new StringBuilder();
		int n = 0;
		for (Map<String, String> r : recipes(language)) {
			if (n == batch) break;
			if (Integer.parseInt(r.get("RecId")) <= maxRecId) continue;
			if (maxUpdateDate != null && !maxUpdateDate.isEmpty() && r.get("UpdateDate").compareTo(maxUpdateDate) <= 0) continue;
			n++;
			rows.append("<Recipes>");
			for (String f : RECIPE_FIELDS)
				rows.append(leaf(f, f.equals("Programm") ? programm : r.get(f)));
			for (Map<String, String> step : steps(r)) {
				rows.append("<Preparation>");
				for (String f : STEP_FIELDS)
					rows.append(leaf(f, step.get(f)));
				rows.append("</Preparation>");
			}
			rows.append("</Recipes>");
		}
		return "<DataRecipes>" + dataSet(rows) + "</DataRecipes>";
	}

	private String getImageMultiple(Map<String, String> recipe) {
		StringBuilder items = new StringBuilder();
		for (String kind : new String[]{"chef", "main", "ingredient"})
			items.append(imageItem(kind, 0));
		for (int i = 1; i <= steps(recipe).size(); i++)
			items.append(imageItem("prepar", i));
		return "<Image>" + items + "</Image>";
	}

	private String getImage(Map<String, String> recipe, String type, int number) {
		boolean known = type.equals("prepar") ? number >= 1 && number <= steps(recipe).size()
				: number == 0 && images.containsKey(type);
		if (!known)
			throw new IllegalArgumentException("No image " + type + " " + number + " for recipe " + recipe.get("RecId"));
		return leaf("Image", images.get(type));
	}

	private String imageItem(String kind, int number) {
		return "<ImageItem>" + leaf("Name", kind) + leaf("Number", String.valueOf(number)) + leaf("Image", images.get(kind))
				+ "</ImageItem>";
	}

	private List<Map<String, String>> recipes(String language) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : recipes)
			if (r.get("Language").equals(language)) list.add(r);
		if (list.isEmpty()) throw new IllegalArgumentException("No recipes for language " + language);
		return list;
	}

	private Map<String, String> recipe(String recId, String language) {
		for (Map<String, String> r : recipes(language))
			if (r.get("RecId").equals(recId.trim())) return r;
		throw new IllegalArgumentException("No recipe " + recId + " in " + language);
	}

	private List<Map<String, String>> steps(Map<String, String> recipe) {
		return steps.getOrDefault(key(recipe), new ArrayList<>());
	}

	private static String param(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null) throw new IllegalArgumentException("Missing " + name);
		return v;
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	private static String dataSet(CharSequence rows) {
		return "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">"
				+ rows + "</NewDataSet></diffgr:diffgram>";
	}

	private static String element(String name, Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (Map.Entry<String, String> f : fields.entrySet())
			sb.append(leaf(f.getKey(), f.getValue()));
		return sb.append("</").append(name).append(">").toString();
	}

	private static String leaf(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String fault(String code, String message) {
		return envelope("<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>" + esc(String.valueOf(message))
				+ "</faultstring></soap:Fault>");
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) list.add((Element) n);
		return list;
	}

	private static boolean isNil(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (("nil".equals(a.getLocalName()) || "null".equals(a.getLocalName())) && "true".equals(a.getValue())) return true;
		}
		return false;
	}
}
