import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * MIDP HTTP wrapper
 */
public final class HttpClient2 {

    public static HttpConnection connection;
    public static OutputStream outputStream;
    public static InputStream inputStream;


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

    public static void setMethod(String method) {
        try {
            connection.setRequestMethod(method);
        } catch (Exception e)   {
        }
    }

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

    public static int sendRequest() {
        try {
            int code = connection.getResponseCode();
            inputStream = connection.openInputStream();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    public static InputStream getInputStream() throws IOException {
        return inputStream;
    }
}
