/*
 * Opens GET and POST HttpURLConnections, passing each URL through ServerUrl.rewrite, and reads
 * their responses as streams, strings, files or XML parsers. The last connection opened is kept in
 * a field, so getPostStream needs createPostConn called first on the same instance, and each new
 * connection replaces the previous one. The positioned getStreamFromUrl can resume a download from
 * a byte offset, whether or not the server honours Range.
 */
package com.dravafen.app.util;

import android.util.Xml;

import com.dravafen.app.server.ServerUrl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 操作http请求
 */
public class WebManager {

    /**
     * Read and connect timeouts in milliseconds, applied to every connection created here.
     */
    private final int TIME_READ = 30000;
    private final int TIME_CONNECT = 15000;

    private HttpURLConnection httpURLConn = null;


    /**
     * Builds the URL once so malformed input is rejected early, then createGetConn rewrites and
     * reopens it.
     */
    public final HttpURLConnection createConnection(String url) throws IOException {
        URL myURL = new URL(url);
        return createGetConn(myURL);
    }

    public final HttpURLConnection createGetConn(URL url) throws IOException {
        httpURLConn = (HttpURLConnection) new URL(ServerUrl.rewrite(url.toString())).openConnection();
        httpURLConn.setReadTimeout(TIME_READ);
        httpURLConn.setConnectTimeout(TIME_CONNECT);
        httpURLConn.setRequestMethod("GET");
        httpURLConn.setDoInput(true);

        return httpURLConn;
    }

    /**
     * Unlike GET, output is enabled and caches are off so that a body can be written.
     */
    public final HttpURLConnection createPostConn(String url) throws IOException {
        URL myURL = new URL(ServerUrl.rewrite(url));

        httpURLConn = (HttpURLConnection) myURL.openConnection();
        httpURLConn.setReadTimeout(TIME_READ);
        httpURLConn.setConnectTimeout(TIME_CONNECT);
        httpURLConn.setRequestMethod("POST");
        httpURLConn.setDoInput(true);
        httpURLConn.setDoOutput(true);
        httpURLConn.setUseCaches(false);

        return httpURLConn;
    }

    public final HttpURLConnection getConnection() {
        return httpURLConn;
    }


    /**
     * Joins entries in insertion order with "&", writing each key straight before its value with
     * no "=" or encoding, so {"a=":"1","b=":"2"} gives "a=1&b=2"; an empty map returns null.
     */
    public String buildPostContent(LinkedHashMap<String, String> map) {
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, String>> set = map.entrySet();
        if (set == null || set.isEmpty()) {
            return null;
        } else {
            Iterator<Map.Entry<String, String>> iter = set.iterator();
            if (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                sb.append(entry.getKey());
                sb.append(entry.getValue());
            }
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                sb.append("&");
                sb.append(entry.getKey());
                sb.append(entry.getValue());
            }
        }
        if (sb.length() > 0) {
            return sb.toString().trim();
        }
        return null;
    }

    /**
     * Requires createPostConn first; sends the data in the platform default charset, closes the
     * output, then returns the response stream.
     */
    public InputStream getPostStream(String data) throws IOException {

        DataOutputStream dos = null;
        InputStream is = null;

        httpURLConn.connect();
        dos = new DataOutputStream(httpURLConn.getOutputStream());
        dos.write(data.getBytes());
        dos.flush();
        dos.close();

        is = httpURLConn.getInputStream();

        return is;
    }

    public final InputStream getStreamFromUrl(URL url) throws IOException {
        createGetConn(url);

        httpURLConn.connect();

        // Any status other than 200 gives null instead of a stream.
        if (httpURLConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return httpURLConn.getInputStream();
        } else {
            return null;
        }
    }

    public final InputStream getStreamFromUrl(String url, long beginPosition, long endPosition)
            throws IOException {
        createConnection(url);
        InputStream is = null;

        long startpos = beginPosition;
        long endpos = endPosition;

        // endPosition is exclusive and only used with a positive start: start 100 and end 200 send
        // "bytes=100-199", while an end below 0 leaves the range open.
        if (startpos > 0) {
            String sProp = "bytes=" + startpos + "-";

            if (endpos >= 0) {
                sProp += (endpos - 1);
            }

            httpURLConn.setRequestProperty("Range", sProp);
        }

        // A Range request expects 206 and a plain one 200; a 200 reply to a Range request is
        // accepted, and then startpos bytes are skipped locally instead.
        int iStatusCode = startpos > 0 ? 206 : 200;

        httpURLConn.connect();

        int statusCode = httpURLConn.getResponseCode();
        if (statusCode != iStatusCode) {
            if (!(statusCode == 200 && iStatusCode == 206)) {
                throw new IOException("Unexpected Http status code "
                        + statusCode + " expected " + iStatusCode);
            }
        } else {
            // 服务端已按Range返回，无需再跳过
            startpos = 0;
        }

        is = httpURLConn.getInputStream();

        // 跳过已经读完的数据
        if (startpos > 0) {
            // skip may skip fewer bytes than asked, so it is repeated until startpos bytes are gone.
            long remaining = startpos;
            while (remaining > 0) {
                long skipped = is.skip(remaining);
                if (skipped <= 0) {
                    // When skip makes no progress, a single read either advances one byte or shows
                    // that the stream ended early.
                    if (is.read() == -1) {
                        throw new IOException("Unexpected end of stream while skipping");
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
        }

        return is;
    }

    public final InputStream getStreamFromUrl(String url) throws IOException {
        URL myURL = new URL(url);
        return getStreamFromUrl(myURL);
    }

    /**
     * Namespace processing is off; a null stream gives a parser with no input, and the null
     * encoding lets the parser detect it.
     */
    public final XmlPullParser getParser(InputStream is) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        if (is != null) {
            parser.setInput(is, null);
        }
        return parser;
    }

    /**
     * Copies in 1 KB chunks, replacing any existing file content, and closes both streams when
     * done.
     */
    public final void saveStreamToFile(InputStream is, File saveFile) throws IOException {
        OutputStream output = new FileOutputStream(saveFile);
        byte buffer[] = new byte[1024];
        int len = 0;

        while (true) {
            len = is.read(buffer);

            if (len == -1)
                break;

            // 将读取到数据写入文件
            output.write(buffer, 0, len);
        }

        output.flush();
        output.close();
        is.close();
    }

    public final String getStringFromStream(InputStream is) throws IOException {
        // Bytes are decoded as UTF-8 whatever the response declares.
        Reader is_reader = new InputStreamReader(is, "UTF-8");

        // Reads the whole stream in chunks of at most 500 chars. The reader is not closed.
        char[] head = new char[500];
        StringBuilder sb = new StringBuilder();
        int len;
        while ((len = is_reader.read(head)) != -1) {
            sb.append(head, 0, len);
        }

        return sb.toString();
    }

}
