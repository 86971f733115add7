/*
 * Sends POST requests on an AsyncTask and delivers the parsed JSON object to an
 * OnServerRespondingListener. The three public methods differ only in body format and in whether a
 * progress dialog is shown; each builds one RequestTask and executes it. The task writes the body,
 * reads the whole answer as UTF-8 text and parses it, always disconnecting. Back on the main
 * thread it dismisses any dialog, then either toasts the stored exception or calls onSuccess.
 * Calls must come from the main thread, where AsyncTask.execute has to run.
 */
package com.lorbevo.serverutility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs a map of fields to the server off the main thread and hands the JSON object it answers
 * to the listener on the main thread. When the request fails or the answer is not a JSON object,
 * the error is shown as a toast and the listener is not called.
 */
public class HttpRequest {

    /**
     * Decides whether a dialog is shown, and is handed to each task for its toast.
     */
    Context context;

    public HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * Form POST that shows a "Please wait..." dialog until the answer arrives. The dialog needs a
     * screen, so it is shown only when the context is an Activity (services pass the application
     * context and get no dialog).
     */
    public void getJsonObectWithPD(String url, Map<String, ?> params, OnServerRespondingListener listener) {
        ProgressDialog progressDialog = null;
        if (context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            // Not cancelable, so Back cannot close it; only onPostExecute dismisses it, on success
            // and failure alike.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
        new RequestTask(context, url, params, false, progressDialog, listener).execute();
    }

    /**
     * Form POST (application/x-www-form-urlencoded, UTF-8) without a dialog.
     */
    public void getJsonObect(String url, Map<String, ?> params, OnServerRespondingListener listener) {
        new RequestTask(context, url, params, false, null, listener).execute();
    }

    /**
     * multipart/form-data POST: a java.io.File value is sent as a file part, every other value
     * as a text part.
     */
    public void getResponse(String url, Map<String, ?> params, OnServerRespondingListener listener) {
        new RequestTask(context, url, params, true, null, listener).execute();
    }

    /**
     * Static, so a task holds only the values copied into it, not the HttpRequest. There is one
     * instance per request, as an AsyncTask runs only once.
     */
    static class RequestTask extends AsyncTask<Void, Void, JSONObject> {

        Context context;
        String url;
        Map<String, ?> params;
        boolean multipart;
        ProgressDialog progressDialog;
        OnServerRespondingListener listener;
        /**
         * Set only in the catch below; onPostExecute reads it only for a null result, which occurs
         * exactly when it was set.
         */
        Exception error;

        RequestTask(Context context, String url, Map<String, ?> params, boolean multipart,
                    ProgressDialog progressDialog, OnServerRespondingListener listener) {
            this.context = context;
            this.url = url;
            this.params = params;
            this.multipart = multipart;
            this.progressDialog = progressDialog;
            this.listener = listener;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // openConnection does not connect yet; the method, output flag and headers must be
                // set before getOutputStream, which connects.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    if (multipart) {
                        writeMultipart(connection);
                    } else {
                        writeForm(connection);
                    }
                    // The answer is fully read before parsing and before the finally disconnects.
                    // Valid JSON that is not an object, such as a top-level array, throws
                    // JSONException and ends as a toast.
                    return new JSONObject(readAnswer(connection));
                } finally {
                    // Runs whether writing, reading or parsing succeeded or threw, so the
                    // connection is always released.
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (jsonObject == null) {
                // getMessage may be null; toString then still yields at least the exception's
                // class name.
                String message = error.getMessage() != null ? error.getMessage() : error.toString();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only with a parsed object, so the listener never sees a failure.
            listener.onSuccess(jsonObject);
        }

        private void writeForm(HttpURLConnection connection) throws IOException {
            StringBuilder body = new StringBuilder();
            // Entries follow the map's iteration order: {name=A B, id=7} in that order gives
            // name=A+B&id=7, and an & inside a value becomes %26.
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(text(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Declares the exact byte count before connecting. It must match what is written or
            // the request fails, hence the length is taken from the final byte array.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }

        private void writeMultipart(HttpURLConnection connection) throws IOException {
            String boundary = "----LorbevoBoundary" + System.currentTimeMillis();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            try {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    // Each part opens with --boundary and a CRLF, then its header lines, a blank
                    // line and the content.
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    if (value instanceof File) {
                        File file = (File) value;
                        // Guessed from the extension, so photo.jpg gives image/jpeg; an unknown
                        // extension gives null, hence the octet-stream default.
                        String contentType = URLConnection.guessContentTypeFromName(file.getName());
                        if (contentType == null) {
                            contentType = "application/octet-stream";
                        }
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                        out.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        try {
                            // Streamed in 8 KB chunks, so a large file is never held whole in
                            // memory.
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        } finally {
                            in.close();
                        }
                        // Ends the content with CRLF so the next boundary line starts on its own
                        // line.
                        out.write("\r\n".getBytes("UTF-8"));
                    } else {
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes("UTF-8"));
                        out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes("UTF-8"));
                        out.write(text(value).getBytes("UTF-8"));
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
                // The closing delimiter, the boundary followed by --, tells the server no parts
                // follow.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }

        private static String readAnswer(HttpURLConnection connection) throws IOException {
            // For an HTTP status of 400 or more this throws instead of returning the error body,
            // so such answers reach the user only as a toast.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, read);
                }
                // Bytes are collected first and decoded once, so a multi-byte character split
                // across two reads still decodes correctly.
                return answer.toString("UTF-8");
            } finally {
                in.close();
            }
        }

        // A missing value is sent as an empty field, not as the text "null".
        private static String text(Object value) {
            return value == null ? "" : String.valueOf(value);
        }
    }
}
