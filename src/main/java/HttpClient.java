/*
 * Sends an HTTP request built from a path plus a fixed set of query parameters, waits for the
 * reply and returns its body as text or a short error string. request always goes through the
 * private sendRequest with encoding and the index URL enabled. That method drives the static MIDP
 * wrapper below in the order openConnection, setMethod, writeData, sendRequest(), getInputStream,
 * getHeader. The wrapper keeps the connection and its streams in shared static fields, so only one
 * request can be in flight at a time. A successful body is also left in responseBytes and
 * responseLength, and a non-empty payinfo header in payInfo.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {
    /**
     * Raw bytes of the last 200 response body, overwritten on each successful read.
     */
    public static byte[] responseBytes;
    public static int responseLength;
    /**
     * Last non-empty payinfo header; it is kept across later replies that lack the header.
     */
    public static String payInfo;

    public HttpClient() {
    }

	/**
	 * Always sends encoded and prefixed with BookApp.indexUrl; silent suppresses the message bar
	 * and the language load on failure. Returns the decoded body, "" if the user cancels, or an
	 * error text.
	 */
	public static String request(String path, boolean silent, String method, String content) {
        return sendRequest(path, silent, method, content, true, true);
    }

	private static String sendRequest(String path, boolean silent, String method, String content, boolean encrypted, boolean barCommand) {
		String baseUrl = "";
		String prefix = "";
		// The fixed parameters are joined to path with a leading &, and the app id comes from
		// RecordStorage.settings[0].
		String query = path + "&v=1.0&f=1&gg=0&cx=240&cy=320&cid=300&sc-&cur_country=russia&wg=1&gz=0&lg=rus&appid=" + RecordStorage.settings[0];

		if (barCommand) {
			baseUrl = BookApp.indexUrl + "?";
        }

        if(!silent) {
            MessageBar.drawMessageBar(prefix);
        }

        if(encrypted) {
			// An encoded GET is turned into a POST: the hex of the XOR-encoded query becomes the
			// body and the URL carries only rulez=1. Any other method keeps the encoded query in
			// the URL as rulez=<hex> and sends content unchanged.
			if (method.startsWith("GET")) {
				if (encrypted) {
					Engine.log("PARAMS: " + query);
					content = TextCodec.toHexString(TextCodec.xorWithKey(query, TextCodec.keyOne));
					query = "rulez=1";
					method = "POST";
				}
			} else if (encrypted) {
				Engine.log("PARAMS: " + query);
				query = "rulez=" + TextCodec.toHexString(TextCodec.xorWithKey(query, TextCodec.keyOne));
			}
		}

		Engine.log("OPEN: " + baseUrl + query);
		Engine.log("POST: " + content);

		boolean connected = false;
        // Up to eight open attempts, each failure followed by a one-second sleep, so an
        // unreachable host costs about eight seconds before the else branch below runs.
        for(int i = 0; i < 8 && !(connected = openConnection(baseUrl + query)); i++) {
            Engine.sleepMs(1000);
        }

        if(connected) {
            setMethod(method);

            if(content != null) {
                writeData(content);
            }

            // Cleared so that only a Back or pound key pressed while waiting cancels the request.
            MainCanvas.lastKeyPressed = 0;

            do {
                int status;
                // A zero status keeps polling; any other status ends the loop, with -1 meaning
                // getResponseCode or openInputStream threw.
                if((status = sendRequest()) != 0) {
                    if(status == 200) {
						InputStream inputStream = null;
						ByteArrayOutputStream byteArrayOutputStream = null;
						try {
							StringBuffer stringBuffer2;
							int idx;
                            inputStream = getInputStream();
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            responseLength = 0;
							while((idx = inputStream.read()) != -1) {
                                byteArrayOutputStream.write(idx);
                            }

                            responseLength = byteArrayOutputStream.size();
                            responseBytes = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.close();
                            Engine.collectGarbage();
                            stringBuffer2 = new StringBuffer();

                            // Each byte is cast straight to char, so bytes 0x80 and above become
                            // chars 0xFF80 to 0xFFFF before normalizeCodepage builds the returned
                            // text.
                            for(idx = 0; idx < responseLength; idx++) {
                                stringBuffer2.append((char)responseBytes[idx]);
                            }

                            if(prefix.startsWith("RuLeZ")) {
                                prefix = TextCodec.xorWithKey(prefix.substring(5), TextCodec.keyTwo);
							}

                            prefix = TextCodec.normalizeCodepage(stringBuffer2.toString());
                            Engine.log("GOT " + stringBuffer2.length() + " BYTES");
                            inputStream.close();
							String payInfoHeader;

                            // getHeader returns "" rather than null, which lets length() be called
                            // here directly.
                            if((payInfoHeader = getHeader("payinfo")).length() > 0) {
                                payInfo = payInfoHeader;
                                Engine.log("PAYINFO: " + payInfo);
                            }

							Engine.collectGarbage();
						} catch (Exception e) {
                            Engine.log("STREAM READING ERROR");
							return prefix;
						}

						return prefix;
					}

                    // For example a 404 gives " #404"; a -1 status is replaced by
                    // Engine.textReturn instead.
                    prefix = prefix + " #" + status;
                    if(status == -1) {
                        prefix = Engine.textReturn;
                    }

                    if(!silent) {
                        StringStore.loadLanguage(5);
                    }
					break;
				}
				// Checked only while the status is 0, so Back or pound between polls abandons the
				// request and returns "".
				if ((KeyMap.isBackKey(MainCanvas.lastKeyPressed)) | (KeyMap.isPoundKey(MainCanvas.lastKeyPressed))) {
                    return "";
				}
			}
            while(true);
        } else {
            // Reached only after all eight open attempts failed.
            prefix = prefix + Engine.textReturn;
            if(!silent) {
                StringStore.loadLanguage(5);
            }
        }

		return prefix;
    }

    // MIDP HTTP wrapper
    public static HttpConnection connection;
    public static OutputStream outputStream;
    public static InputStream inputStream;

    /**
     * Resets both stream fields so a new connection never reuses earlier streams; returns false
     * with connection null when Connector.open throws.
     */
    public static boolean openConnection(String url) {
        outputStream = null;
        inputStream = null;
        try  {            
            connection = (HttpConnection)Connector.open(url);
            return true;
        } catch (Exception e) {
            connection = null;
        }
        return false;
    }

    /**
     * Closes streams before the connection; if any close throws, the rest are skipped but
     * connection is still set to null.
     */
    public static void closeConnection() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }            
            connection.close();
            connection = null;
        } catch (Exception e) {
            connection = null;
        }
    }

    /**
     * Errors are swallowed, so a rejected method leaves the connection's method unchanged.
     */
    public static void setMethod(String method) {
        try {
            connection.setRequestMethod(method);
        } catch (Exception e)   {
        }
    }

    /**
     * A missing header and any exception both yield "", never null.
     */
    public static String getHeader(String headerName) {
        try {
            String value = connection.getHeaderField(headerName);
            if (null != value) {
                return value;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    // returns -1 on success, 0 on failure
    public static int writeData(String data) {
        // Opens the output stream once and reuses it for later writes on the same connection; the
        // string is encoded with the platform default charset.
        try {
            if (outputStream == null) {
                outputStream = connection.openOutputStream();
            }
            outputStream.write(data.getBytes());
            outputStream.flush();
            return -1;
        } catch (Exception e) {
            outputStream = null;
            return 0;
        }
    }

    /**
     * getResponseCode sends the request and waits for the reply, then the input stream is opened
     * and kept for getInputStream. Returns -1 when either step throws.
     */
    public static int sendRequest() {
        try {
            int code = connection.getResponseCode();
            inputStream = connection.openInputStream();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns null unless sendRequest() has run on the current connection, since openConnection
     * clears the field.
     */
    public static InputStream getInputStream() throws IOException {
        return inputStream;
    }
}
