package org.galrirel.osman.tools;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Saves a web page, and with the "downloaderImgOption" setting Enabled its images, under the
 * app's external files directory, so that it reads offline.
 */
public class PageDownloader {
    /**
     * Group 1 keeps the tag up to and including the opening quote, and group 2 is the address up
     * to the next quote, so only the address gets rewritten. A src without quotes does not match
     * and is left as it is.
     */
    private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"'])([^\"']+)", Pattern.CASE_INSENSITIVE);
    private final Context context;

    public PageDownloader(Context context) {
        this.context = context;
    }

    /**
     * Returns the saved file's path relative to getExternalFilesDir(null), beginning with "/", or
     * null when storage is not mounted or the page cannot be fetched or written.
     */
    public String savePage(String url) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        try {
            File dir = context.getExternalFilesDir(null);
            // createTempFile picks a name no other file in dir has, so saves never overwrite each
            // other. The images folder is named after this file.
            File page = File.createTempFile("page", ".html", dir);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The URL after redirects is what relative image addresses resolve against.
            URL pageUrl = fetch(new URL(url), body);
            // ISO-8859-1 maps every byte to one char and back, so the page keeps its own encoding.
            String html = body.toString(StandardCharsets.ISO_8859_1.name());
            // Any value other than "Enabled" skips the images; a missing setting counts as
            // Enabled.
            String imgOption = PreferenceManager.getDefaultSharedPreferences(context).getString("downloaderImgOption", "Enabled");
            if (imgOption.equals("Enabled")) html = saveImages(html, pageUrl, page);
            OutputStream out = new FileOutputStream(page);
            try {
                // The same charset turns each char back into its original byte, so the file
                // matches what was fetched except for rewritten addresses.
                out.write(html.getBytes(StandardCharsets.ISO_8859_1));
            } finally {
                out.close();
            }
            // The leading "/" lets callers append this straight to the getExternalFilesDir(null)
            // path.
            return "/" + page.getName();
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves each image beside the page, in its own folder, and points the page at the copies. */
    private String saveImages(String html, URL pageUrl, File page) {
        File folder = new File(page.getParentFile(), page.getName() + "_files");
        Matcher m = IMG_SRC.matcher(html);
        StringBuffer result = new StringBuffer();
        int n = 0;
        while (m.find()) {
            String src = m.group(2);
            try {
                URL imgUrl = new URL(pageUrl, src);
                // The counter plus the extension of the address's path. For example, the third
                // match at "/a/dot.png" gives "2.png", and "/a/dot" gives "2". The counter keeps
                // names apart when two images share a file name.
                String name = (n++) + imgUrl.getPath().replaceAll(".*?(\\.\\w+)?$", "$1");
                // Called only when there is a match, so a page without images gets no folder.
                folder.mkdirs();
                OutputStream out = new FileOutputStream(new File(folder, name));
                try {
                    fetch(imgUrl, out);
                } finally {
                    out.close();
                }
                // Relative to the page's own directory, so it resolves wherever the page is opened
                // from.
                src = folder.getName() + "/" + name;
            } catch (IOException e) {
                // The image stays linked to its address; the page is saved all the same.
            }
            // Without quoteReplacement, "$" or "\" in an address would be read as group
            // references.
            m.appendReplacement(result, Matcher.quoteReplacement(m.group(1) + src));
        }
        m.appendTail(result);
        return result.toString();
    }

    /** Copies what url answers into out and returns the URL it came from after redirects. */
    private static URL fetch(URL url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            in.close();
            return connection.getURL();
        } finally {
            connection.disconnect();
        }
    }
}
