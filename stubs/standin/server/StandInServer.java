// Stand-in for the servers the app talks to: the book sites, the account and backup API and the update description.
package standin.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * One HTTP server on the loopback address that the app reaches as its HTTP proxy (see {@link #useAsProxy()}), so
 * requests come with absolute addresses and are routed by their path; a site rule may also name
 * {@link #address()} itself. It works from a folder a run puts in place:
 * <ul>
 * <li>{@code books/<id>/book.txt}: the book's name (line 1) and author (line 2); every other {@code .txt} file in the
 * folder is a chapter (in name order): its first line is the title, each further line a paragraph. The site serves
 * {@code /search?key=&type=name|author} (GET or POST form; without type both are searched), the book page
 * {@code /book/<id>/} with its chapter list and the chapters {@code /book/<id>/<n>.html}, and a ranking of the books
 * {@code /top?page=&per=}.</li>
 * <li>{@code rules/<name>}: site rules and rule lists the app downloads, served as {@code /rules/<name>}.</li>
 * <li>{@code accounts.properties}: user = password, written by {@code reg.php}; {@code backups/<user>/}: the files
 * sent to {@code upload.php}. Login tokens live in memory. The API is under {@code /test/admin/api/}.</li>
 * <li>{@code desc.txt}: the update description, served for every path ending in {@code /desc.txt}.</li>
 * </ul>
 */
public class StandInServer extends NanoHTTPD {
	private static final String API = "/test/admin/api/";
	private final File root;
	private final Properties accounts = new Properties();
	private final Map<String, String> tokens = new HashMap<String, String>();

	public StandInServer(File root) throws IOException {
		super("127.0.0.1", 0);
		this.root = root;
		File file = new File(root, "accounts.properties");
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			accounts.load(in);
			in.close();
		}
	}

	/** Starts a server on a free loopback port for the folder. */
	public static StandInServer start(File root) throws IOException {
		StandInServer server = new StandInServer(root);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return server;
	}

	/** "127.0.0.1:port", for a site rule that names the server directly. */
	public String address() {
		return getHostname() + ":" + getListeningPort();
	}

	/** Makes this server the system HTTP proxy, which android.net.Proxy reports to the app. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", getHostname());
		System.setProperty("http.proxyPort", String.valueOf(getListeningPort()));
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> files = new HashMap<String, String>();
		try {
			if (session.getMethod() == Method.POST) {
				session.parseBody(files);
			}
			String host = session.getHeaders().get("host");
			String path = session.getUri();
			if (path.startsWith("http://")) {
				int slash = path.indexOf('/', 7);
				host = path.substring(7, slash < 0 ? path.length() : slash);
				path = slash < 0 ? "/" : path.substring(slash);
			}
			Map<String, String> parms = session.getParms();
			if (path.startsWith(API)) {
				return api(path.substring(API.length()), host, parms, files);
			}
			if (path.endsWith("/desc.txt")) {
				return file(new File(root, "desc.txt"), "text/plain; charset=utf-8");
			}
			if (path.startsWith("/rules/")) {
				return file(new File(root, "rules/" + new File(path).getName()), "text/plain; charset=utf-8");
			}
			if (path.equals("/top")) {
				return html(ranking(parms.get("page"), parms.get("per")));
			}
			if (path.equals("/search")) {
				return html(search(parms.get("key"), parms.get("type")));
			}
			String[] parts = path.split("/");
			if (parts.length >= 3 && parts[1].equals("book") && new File(root, "books/" + parts[2] + "/book.txt").isFile()) {
				File book = new File(root, "books/" + parts[2]);
				if (parts.length == 3) {
					return html(bookPage(book));
				}
				if (parts.length == 4 && parts[3].matches("\\d+\\.html")) {
					File[] chapters = chapters(book);
					int n = Integer.parseInt(parts[3].substring(0, parts[3].length() - 5));
					if (n >= 1 && n <= chapters.length) {
						return html(chapterPage(chapters[n - 1]));
					}
				}
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + path);
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	// The account and backup API. Every answer is JSON {code, auth, messaage, file}; code 1 is success.
	private synchronized Response api(String name, String host, Map<String, String> parms, Map<String, String> files)
			throws IOException {
		String user = parms.get("n");
		String password = parms.get("p");
		if (name.equals("reg.php")) {
			if (user == null || user.length() == 0 || password == null || password.length() == 0) {
				return json(0, null, "用户名和密码不能为空", null);
			}
			if (accounts.containsKey(user)) {
				return json(0, null, "用户名已存在", null);
			}
			accounts.setProperty(user, password);
			root.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(root, "accounts.properties"));
			accounts.store(out, null);
			out.close();
			return json(1, login(user), "注册成功", null);
		}
		if (name.equals("login.php")) {
			if (user == null || password == null || !password.equals(accounts.getProperty(user))) {
				return json(0, null, "用户名或密码错误", null);
			}
			return json(1, login(user), "登录成功", null);
		}
		if (name.startsWith("backup/")) {
			String[] parts = name.split("/");
			return file(new File(root, "backups/" + new File(parts[1]).getName() + "/" + new File(parts[parts.length - 1]).getName()),
					"application/octet-stream");
		}
		if (user == null || !user.equals(tokens.get(parms.get("auth")))) {
			return json(0, null, "请先登录", null);
		}
		File dir = new File(root, "backups/" + new File(user).getName());
		if (name.equals("upload.php")) {
			String uploaded = files.get("file");
			if (uploaded == null) {
				return json(0, null, "没有收到文件", null);
			}
			dir.mkdirs();
			String fileName = new File(parms.containsKey("file") ? parms.get("file") : "backup.zip").getName();
			Files.copy(new File(uploaded).toPath(), new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return json(1, null, "上传成功", null);
		}
		if (name.equals("download.php")) {
			File newest = null;
			File[] stored = dir.listFiles();
			for (int i = 0; stored != null && i < stored.length; i++) {
				if (newest == null || stored[i].lastModified() >= newest.lastModified()) {
					newest = stored[i];
				}
			}
			if (newest == null) {
				return json(0, null, "没有备份", null);
			}
			return json(1, null, "", "http://" + host + API + "backup/" + dir.getName() + "/" + newest.getName());
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such call: " + name);
	}

	private String login(String user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	// Result page: one li.book per book whose name (type name), author (type author) or either holds the key.
	private String search(String key, String type) throws IOException {
		StringBuilder sb = new StringBuilder("<ul id=\"result\">\n");
		File[] books = new File(root, "books").listFiles();
		if (books != null && key != null && key.trim().length() > 0) {
			Arrays.sort(books);
			for (File book : books) {
				List<String> info = lines(new File(book, "book.txt"));
				if (info.size() < 2) {
					continue;
				}
				boolean byName = info.get(0).contains(key.trim());
				boolean byAuthor = info.get(1).contains(key.trim());
				if ("name".equals(type) ? byName : "author".equals(type) ? byAuthor : byName || byAuthor) {
					File[] chapters = chapters(book);
					String last = chapters.length == 0 ? "" : lines(chapters[chapters.length - 1]).get(0);
					long time = 0;
					for (File chapter : chapters) {
						time = Math.max(time, chapter.lastModified());
					}
					sb.append("<li class=\"book\"><a class=\"name\" href=\"/book/").append(book.getName()).append("/\">")
							.append(escape(info.get(0))).append("</a> <span class=\"author\">").append(escape(info.get(1)))
							.append("</span> <span class=\"last\">").append(escape(last)).append("</span> <span class=\"time\">")
							.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time))).append("</span></li>\n");
				}
			}
		}
		return page("搜索：" + (key == null ? "" : escape(key)), sb.append("</ul>").toString());
	}

	// Ranking page: the books in folder order, per of them (default 20) on page page (from 1).
	private String ranking(String page, String per) throws IOException {
		int size = per == null ? 20 : Integer.parseInt(per);
		int from = (page == null ? 0 : Integer.parseInt(page) - 1) * size;
		StringBuilder sb = new StringBuilder("<ol id=\"top\">\n");
		File[] books = new File(root, "books").listFiles();
		if (books != null) {
			Arrays.sort(books);
			for (int i = Math.max(from, 0); i < books.length && i < from + size; i++) {
				List<String> info = lines(new File(books[i], "book.txt"));
				File[] chapters = chapters(books[i]);
				sb.append("<li><span class=\"order\">").append(i + 1).append("</span> <a class=\"name\" href=\"/book/")
						.append(books[i].getName()).append("/\">").append(escape(info.get(0))).append("</a> <span class=\"author\">")
						.append(escape(info.size() > 1 ? info.get(1) : "")).append("</span> <span class=\"last\">")
						.append(chapters.length == 0 ? "" : escape(lines(chapters[chapters.length - 1]).get(0))).append("</span></li>\n");
			}
		}
		return page("排行榜", sb.append("</ol>").toString());
	}

	private String bookPage(File book) throws IOException {
		List<String> info = lines(new File(book, "book.txt"));
		StringBuilder sb = new StringBuilder();
		sb.append("<h1 id=\"name\">").append(escape(info.get(0))).append("</h1>\n<p id=\"author\">")
				.append(escape(info.size() > 1 ? info.get(1) : "")).append("</p>\n<ul id=\"chapters\">\n");
		File[] chapters = chapters(book);
		for (int i = 0; i < chapters.length; i++) {
			sb.append("<li><a href=\"").append(i + 1).append(".html\">").append(escape(lines(chapters[i]).get(0)))
					.append("</a></li>\n");
		}
		return page(escape(info.get(0)), sb.append("</ul>").toString());
	}

	private String chapterPage(File chapter) throws IOException {
		List<String> text = lines(chapter);
		StringBuilder sb = new StringBuilder("<h1 id=\"title\">").append(escape(text.get(0))).append("</h1>\n<div id=\"content\">\n");
		for (String line : text.subList(1, text.size())) {
			if (line.trim().length() > 0) {
				sb.append("<p>").append(escape(line.trim())).append("</p>\n");
			}
		}
		return page(escape(text.get(0)), sb.append("</div>").toString());
	}

	private static File[] chapters(File book) {
		File[] chapters = book.listFiles((dir, name) -> name.endsWith(".txt") && !name.equals("book.txt"));
		if (chapters == null) {
			return new File[0];
		}
		Arrays.sort(chapters);
		return chapters;
	}

	private static List<String> lines(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty()) {
			lines.add("");
		}
		return lines;
	}

	private static String page(String title, String body) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>" + title
				+ "</title></head><body>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Response html(String page) {
		return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
	}

	private static Response file(File file, String type) throws IOException {
		if (!file.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + file.getName());
		}
		return newFixedLengthResponse(Response.Status.OK, type, new FileInputStream(file), file.length());
	}

	private static Response json(int code, String auth, String message, String file) {
		StringBuilder sb = new StringBuilder("{\"code\":").append(code);
		if (auth != null) {
			sb.append(",\"auth\":\"").append(auth).append('"');
		}
		sb.append(",\"messaage\":\"").append(message.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		if (file != null) {
			sb.append(",\"file\":\"").append(file.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", sb.append('}').toString());
	}
}
