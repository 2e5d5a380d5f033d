/*
 * Serves playlist and segment files from MediaPlayerService.TSPATH over HTTP on port 8080 through
 * one static NanoHTTPD instance. start creates the instance if none exists and then starts it.
 * stop stops it and clears the field, so the next start builds a fresh one.
 */
package com.velritix.family.videomonitor;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class M3u8Server {

	private static final Logger logger = Logger
			.getLogger(M3u8Server.class);

	private M3u8Server(){

	}

	public static HttpServer server = null;

	public static void start() throws IOException {
		if (server == null) {
			server = new HttpServer(8080);
		}

		server.start();
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static class HttpServer extends NanoHTTPD {

		public HttpServer(int port) {
			super(port);
		}

		public HttpServer(String hostname, int port) {
			super(hostname, port);
		}

		@Override
		public Response serve(String uri, Method method,
				Map<String, String> headers, Map<String, String> parms,
				Map<String, String> files) {
			logger.info("HttpServer: " + uri);
			FileInputStream fis = null;
			// only serve files inside the media directory
			if (!uri.contains("..")) {
				try {
					// The URI is appended directly to TSPATH, so "/live.m3u8" opens TSPATH +
					// "/live.m3u8".
					fis = new FileInputStream(
							MediaPlayerService.TSPATH + uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// A path refused for containing ".." and a file that cannot be opened both end here
			// with 404.
			if (fis == null) {
				return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND,
						NanoHTTPD.MIME_PLAINTEXT, "Not Found");
			}
			// Any URI containing ".m3u8" gets the HLS playlist type, and everything else is sent
			// as an MPEG-TS segment.
			if (uri.contains(".m3u8")) {
				return NanoHTTPD.newChunkedResponse(Response.Status.OK,
						"application/x-mpegURL", fis);
			} else {
				return NanoHTTPD.newChunkedResponse(Response.Status.OK,
						"video/MP2T", fis);
			}
		}
	}
}
