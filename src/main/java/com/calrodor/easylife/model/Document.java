/*
 * Models a document category and its File entries for the upload screens. A File holds either a
 * picked local file, with filepath and uri set, or an uploaded one, with url set. getTempPath
 * reports the uri as text for as long as one is set. urlToUpload is a separate slot that only its
 * accessors touch.
 */
package com.calrodor.easylife.model;

import android.net.Uri;

import java.util.ArrayList;

/**
 * A document category and its files: uploaded ones carry their url, picked ones their local path
 * and uri until they are uploaded.
 */
public class Document {
    public String title;
    /**
     * files starts as an empty list rather than null, so callers can add entries straight after
     * either constructor.
     */
    public ArrayList<File> files = new ArrayList<>();
    private boolean selected;

    /**
     * The no-argument constructor leaves title null, so getTitle returns null until the field is
     * assigned.
     */
    public Document() {
    }

    public Document(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class File {
        private String filename;
        private String filepath;
        private Uri uri;
        private String url;
        private String urlToUpload;

        /**
         * urlToUpload is not a constructor argument and stays null until setUrlToUpload is called.
         */
        public File(String filename, String filepath, Uri uri, String url) {
            this.filename = filename;
            this.filepath = filepath;
            this.uri = uri;
            this.url = url;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlToUpload() {
            return urlToUpload;
        }

        public void setUrlToUpload(String urlToUpload) {
            this.urlToUpload = urlToUpload;
        }

        /**
         * Where a picked, not yet uploaded file loads from; null once it is uploaded.
         */
        public String getTempPath() {
            // A null uri gives null instead of throwing. A set uri comes back as its full string
            // form, scheme included.
            return uri == null ? null : uri.toString();
        }
    }
}
