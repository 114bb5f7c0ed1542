/*
 * Stand-in for the retired YouTube playlist feed server. It serves, from a plain data file of playlists, the two
 * Atom feeds that MainActivity parses, on 127.0.0.1:
 *   /feeds/playlists/<id>  a playlist's videos: entry, title, media:group, yt:videoid (404 for an unknown id)
 *   /feeds/curated         the curated (premium) playlists: entry, title, yt:playlistId
 * The strings api_get_youtube_playlist and api_get_curated_playlists point the app at it.
 *
 * Run: java stubs/feeds/FeedServer.java <port> <playlists file>
 * The file: a line "<playlist id><TAB><title>" starts a playlist, each line "<TAB><video id><TAB><title>" after it
 * is one of its videos (with no video id, an unavailable one: its entry has no media:group); lines starting with #
 * are comments.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {

	private static final String FEED_START = "<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
			+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Map<String, String> titles = new LinkedHashMap<String, String>();
		Map<String, List<String[]>> videos = new LinkedHashMap<String, List<String[]>>();

		String playlistId = null;
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("\t")) {
				videos.get(playlistId).add(line.substring(1).split("\t", 2));
			}
			else {
				String[] playlist = line.split("\t", 2);
				playlistId = playlist[0];
				titles.put(playlistId, playlist[1]);
				videos.put(playlistId, new ArrayList<String[]>());
			}
		}

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

		server.createContext("/feeds/curated", exchange -> {
			StringBuilder feed = new StringBuilder(FEED_START).append("<title>Curated playlists</title>\n");
			for (Map.Entry<String, String> playlist : titles.entrySet()) {
				feed.append("<entry><title>").append(escape(playlist.getValue())).append("</title><yt:playlistId>")
						.append(escape(playlist.getKey())).append("</yt:playlistId></entry>\n");
			}
			send(exchange, 200, feed.append("</feed>\n").toString());
		});

		server.createContext("/feeds/playlists/", exchange -> {
			// Any query string is ignored and the whole playlist comes in one feed, where the
			// YouTube feeds paged their entries with start-index and max-results.
			String id = exchange.getRequestURI().getPath().substring("/feeds/playlists/".length());
			if (!titles.containsKey(id)) {
				send(exchange, 404, "No playlist " + id + "\n");
				return;
			}
			StringBuilder feed = new StringBuilder(FEED_START).append("<title>").append(escape(titles.get(id)))
					.append("</title>\n");
			for (String[] video : videos.get(id)) {
				feed.append("<entry><title>").append(escape(video[1])).append("</title>");
				if (!video[0].isEmpty()) {
					feed.append("<media:group><yt:videoid>").append(escape(video[0])).append("</yt:videoid></media:group>");
				}
				feed.append("</entry>\n");
			}
			send(exchange, 200, feed.append("</feed>\n").toString());
		});

		server.start();
		System.out.println("Serving " + titles.size() + " playlists on http://127.0.0.1:" + port + "/feeds/");
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/atom+xml; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
