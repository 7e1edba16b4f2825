package com.torberix.rule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torberix.download.BookFileUtil;
import com.torberix.util.HttpHelper;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The stand-in book site of the rule and ranking tests, which the app reaches through the system proxy setting,
 * and the user's ways to the screens (the start's own helpers).
 */
public final class StandInSite {
	public static final String SITE = "www.book-site.example";

	private StandInSite() {
	}

	/** Puts the site's folder (books) under root, starts the server and makes it the app's proxy. */
	public static StandInServer start(File root) throws Exception {
		Path source = Paths.get(StandInSite.class.getResource("/standin").toURI());
		try (Stream<Path> files = Files.walk(source)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				File target = new File(root, source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					target.mkdirs();
				} else {
					Files.copy(path, target.toPath());
				}
			}
		}
		// no newer app version on offer: the main screen's update check would put its dialog over the screens under test
		new File(root, "desc.txt").delete();
		StandInServer server = StandInServer.start(root);
		server.useAsProxy();
		assertTrue(BookFileUtil.checkNetworkAndProxy(RuntimeEnvironment.getApplication()));
		AppSettings.shutdownDefaultHttpClient();
		AppSettings.shutdownHttpClient();
		HttpHelper.shutdownClient();
		return server;
	}

	/** Stops the server and takes the proxy setting out of the app's clients again. */
	public static void stop(StandInServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		BookFileUtil.checkNetworkAndProxy(RuntimeEnvironment.getApplication());
		AppSettings.shutdownDefaultHttpClient();
		AppSettings.shutdownHttpClient();
		HttpHelper.shutdownClient();
		server.stop();
	}

	/** The site's rule with two rankings, "总榜" and "新书榜", one book a page. */
	public static String rule() throws Exception {
		JsonObject rule = new JsonObject(new String(Files.readAllBytes(Paths.get(StandInSite.class.getResource("/standin/site.rule").toURI())), "UTF-8"));
		JsonObject top = new JsonObject();
		top.put("topname", "总榜");
		top.put("siteurl", SITE);
		top.put("baseurl", "http://" + SITE + "/top?per=1&page=@PAGENO@");
		top.put("ruleindex", "top");
		top.put("encoder", "utf-8");
		JsonObject latest = new JsonObject(top.toString()).put("topname", "新书榜");
		JsonObject parse = new JsonObject();
		parse.put("ruleindex", "top");
		parse.put("rulebase", "//ol[@id='top']/li");
		parse.put("ruletoporder", "string(span[@class='order'])");
		parse.put("rulebookname", "string(a[@class='name'])");
		parse.put("rulebookindex", "string(a[@class='name']/@href)");
		parse.put("rulebookauthor", "string(span[@class='author'])");
		parse.put("rulebooklastchapter", "string(span[@class='last'])");
		rule.put("toplist", new JsonArray().put(top).put(latest));
		rule.put("classlist", new JsonArray().put(parse));
		return rule.toString();
	}

	/** Sets an online parameter as the analytics service would hand it to the app. */
	public static void onlineParam(String key, String value) throws Exception {
		Properties params = new Properties();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), MobclickAgent.CONFIG_FILE);
		file.getParentFile().mkdirs();
		if (file.isFile()) {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			params.load(in);
			in.close();
		}
		params.setProperty(key, value);
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		params.store(out, null);
		out.close();
	}

	/** Idles the main looper (work the screens post from their threads) until the condition holds or 60 s pass. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting: " + what);
	}
}
