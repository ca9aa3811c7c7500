/*
 * Sends HTTP requests with HttpURLConnection and returns each reply body as a UTF-8 string.
 * makeAPIRequest sends a plain GET to any URL; doRegister sends a multipart/form-data POST of four
 * text fields plus a photo file to admin/register.php under the base_url resource. Both paths end
 * in readBody, which drains the response through copy, and both disconnect in a finally block. The
 * Context is used only to read base_url. Failures reach the caller as IOException; nothing is
 * retried or caught here.
 */
package com.cyvetec.scanapp.api;

import android.content.Context;

import com.cyvetec.scanapp.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc
 * Requests to the certification web service at base_url
 * */
public class HalalAppAPI {
    private static final String LINE_END = "\r\n";
    /**
     * Separates the parts of the multipart body. It must not occur inside any field value or in
     * the photo bytes, or the body would be split there.
     */
    private static final String BOUNDARY = "----ScanAppBoundary";
    private Context context;

    public HalalAppAPI(Context context) {
        this.context = context;
    }

    /**
     * @param url request url
     * @return the reply's body
     * @desc
     * Sends a GET request
     */
    public String makeAPIRequest(String url) throws IOException {
        // A fresh connection defaults to GET, so only the URL needs to be given.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Opening the input stream sends the request. With HttpURLConnection, an HTTP error
            // status makes getInputStream throw an IOException instead of returning the error
            // body.
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return the reply's body
     * @desc
     * Sends the registration form and the photo as multipart/form-data
     */
    public String doRegister(String fullName, String cnic, String phone, String type, String imagePath) throws IOException {
        String url = context.getResources().getString(R.string.base_url) + "admin/register.php";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Output must be enabled before getOutputStream, and the method and header must be set
            // before any body bytes are written.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeField(out, "full_name", fullName);
            writeField(out, "cnic", cnic);
            writeField(out, "phone", phone);
            writeField(out, "type", type);
            File image = new File(imagePath);
            // The photo part follows writeField's layout, adding a filename and an octet-stream
            // type. The empty line ends the part's headers.
            out.writeBytes("--" + BOUNDARY + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + image.getName() + "\"" + LINE_END);
            out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
            InputStream in = new FileInputStream(image);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The CRLF ends the file bytes, and the boundary followed by "--" closes the whole
            // multipart body.
            out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
            // Closing the body before reading the reply completes the request. The file stream
            // above is closed in its own finally, even when copying throws.
            out.close();
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes one text part. For the name "cnic" that is the boundary line, Content-Disposition
     * with that name, an empty line, the value and a CRLF. Headers go through writeBytes, which
     * writes one byte per char, while the value is encoded as UTF-8 so it may hold any characters.
     * A null value fails with NullPointerException.
     */
    private void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
        out.write(value.getBytes("UTF-8"));
        out.writeBytes(LINE_END);
    }

    /**
     * Reads the whole reply into memory and decodes it as UTF-8, whatever charset the server
     * declares. The stream is closed even when reading fails.
     */
    private String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, writing only the count actually read each time.
     * Neither stream is closed here; that is left to the caller.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
