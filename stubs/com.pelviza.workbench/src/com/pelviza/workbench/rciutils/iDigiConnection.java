/*
 * STAND-IN: part of the stand-in for com.pelviza.workbench, a separate plug-in of the maker that
 * cannot be had. It holds only the members that the iDigi Connector for MQX plug-in calls: a plain
 * HTTP client of the iDigi server web services.
 */
package com.pelviza.workbench.rciutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connection to an iDigi server ("host" or "host:port") with the credentials of one account.
 */
public class iDigiConnection {

	public static final String DEVICE_ALREADY_REGISTERED = "Device already registered";

	private final String server;
	private final String authorization;
	private final int timeoutMillis;
	private String errorMessage = "";

	/**
	 * @param timeout Connection and read timeout, in seconds.
	 */
	public iDigiConnection(String server, String login, String password, int timeout) {
		this.server = server;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString(
				(login + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.timeoutMillis = timeout * 1000;
	}

	/**
	 * Returns the iDigi device ID of a MAC address: "00:40:9D:12:34:56" gives
	 * "00000000-00000000-00409DFF-FF123456".
	 */
	public static String getDeviceID(String mac) {
		String hex = mac.trim().replace(":", "").toUpperCase();
		return "00000000-00000000-" + hex.substring(0, 6) + "FF-FF" + hex.substring(6, 12);
	}

	/**
	 * Requests the vendor ID of the account.
	 * 
	 * @return The vendor ID, or an empty string on error (see {@link #getErrorMessage()}).
	 */
	public String getVendorID() {
		String answer = request("GET", "/ws/DeviceVendor", null);
		if (answer == null)
			return "";
		Matcher m = Pattern.compile("<dvVendorId>\\s*(.*?)\\s*</dvVendorId>").matcher(answer);
		if (m.find())
			return m.group(1);
		errorMessage = "The iDigi server answered no vendor ID";
		return "";
	}

	/**
	 * Adds a device to the inventory of the account.
	 * 
	 * @param deviceID The iDigi device ID (see {@link #getDeviceID(String)}).
	 * @param checkInventory Whether to look the device up in the inventory before adding it.
	 * @return An empty string when the device was added, else the error; a device that is already
	 *         in the inventory gives {@link #DEVICE_ALREADY_REGISTERED}.
	 */
	public String registerDevice(String deviceID, boolean checkInventory) {
		if (checkInventory && request("GET", "/ws/DeviceCore/" + deviceID, null) != null)
			errorMessage = DEVICE_ALREADY_REGISTERED;
		else
			request("POST", "/ws/DeviceCore",
					"<DeviceCore><devConnectwareId>" + deviceID + "</devConnectwareId></DeviceCore>");
		return errorMessage;
	}

	/**
	 * Returns the error of the last request, empty when it succeeded.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sends a request and returns the answer, or null on error with the error message set.
	 */
	private String request(String method, String path, String body) {
		errorMessage = "";
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://" + server + path).openConnection();
			con.setRequestMethod(method);
			con.setConnectTimeout(timeoutMillis);
			con.setReadTimeout(timeoutMillis);
			con.setRequestProperty("Authorization", authorization);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "text/xml");
				try (OutputStream out = con.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = con.getResponseCode();
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			String answer = in == null ? "" : read(in);
			con.disconnect();
			if (code < 400)
				return answer;
			errorMessage = answer.length() > 0 ? answer : code + " " + con.getResponseMessage();
		} catch (IOException | IllegalArgumentException e) {
			errorMessage = "Cannot connect to the iDigi server " + server + ": " + e.getMessage();
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8).trim();
		}
	}
}
