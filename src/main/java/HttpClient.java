import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class HttpClient {
    public static byte[] responseBytes;
    public static int responseLength;
    public static String payInfo;

    public HttpClient() {
    }

	public static String request(String path, boolean silent, String method, String content) {
        return sendRequest(path, silent, method, content, true, true);
    }

	private static String sendRequest(String path, boolean silent, String method, String content, boolean encrypted, boolean barCommand) {
		String gaParams = "";
		String prefix = "";
		String gaParams2 = path + "&v=1.0&f=1&gg=0&cx=240&cy=320&cid=300&sc-&cur_country=russia&wg=1&gz=0&lg=rus&appid=" + RecordStorage.settings[0];

		if (barCommand) {
			gaParams = BookApp.indexUrl + "?";
        }

        if(!silent) {
            MessageBar.drawMessageBar(prefix);
        }

        if(encrypted & true) {
			if (method.startsWith("GET")) {
				if (encrypted) {
					Engine.log("PARAMS: " + gaParams2);
					content = TextCodec.toHexString(TextCodec.xorWithKey(gaParams2, TextCodec.keyOne));
					gaParams2 = "rulez=1";
					method = "POST";
				}
			} else if (encrypted) {
				Engine.log("PARAMS: " + gaParams2);
				gaParams2 = "rulez=" + TextCodec.toHexString(TextCodec.xorWithKey(gaParams2, TextCodec.keyOne));
			}
		}

		Engine.log("OPEN: " + gaParams + gaParams2);
		Engine.log("POST: " + content);

		boolean connected = false;
        for(int i = 0; i < 8 && !(connected = HttpClient2.openConnection(gaParams + gaParams2)); i++) {
            Engine.sleepMs(1000);
        }

        if(connected) {
            HttpClient2.setMethod(method);

            if(content != null) {
                HttpClient2.writeData(content);
            }

            MainCanvas.lastKeyPressed = 0;

            do {
                int status;
                if((status = HttpClient2.sendRequest()) != 0) {
                    if(status == 200) {
						InputStream inputStream = null;
						ByteArrayOutputStream byteArrayOutputStream = null;
						try {
							StringBuffer stringBuffer2;
							int idx;
                            inputStream = HttpClient2.getInputStream();
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            responseLength = 0;
							while((idx = inputStream.read()) != -1) {
                                byteArrayOutputStream.write(idx);
                            }

                            responseLength = byteArrayOutputStream.size();
                            responseBytes = new byte[responseLength];
                            responseBytes = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.close();
                            Engine.collectGarbage();
                            stringBuffer2 = new StringBuffer();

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

                            if((payInfoHeader = HttpClient2.getHeader("payinfo")).length() > 0) {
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

                    prefix = prefix + " #" + status;
                    if(status == -1) {
                        prefix = Engine.textHelp;
                    }

                    if(!silent) {
                        StringStore.loadLanguage(5);
                    }
					break;
				}
				if ((KeyMap.isFireKey(MainCanvas.lastKeyPressed)) | (KeyMap.isMenuKey(MainCanvas.lastKeyPressed))) {
                    return "";
				}
			}
            while(true);
        } else {
            prefix = prefix + Engine.textHelp;
            if(!silent) {
                StringStore.loadLanguage(5);
            }
        }

		return prefix;
    }
}
