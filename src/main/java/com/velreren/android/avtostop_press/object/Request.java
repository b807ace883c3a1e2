/*
 * Holds a request's url, file and magazine id as three strings, set only in the constructor and
 * read through getters.
 */
package com.velreren.android.avtostop_press.object;

public class Request {

    private String url;
    private String file;
    private String mag_id;

    public Request(String url, String file, String mag_id) {

        this.url = url;
        this.file = file;
        this.mag_id = mag_id;

    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;

    }

    public String getMag_id() {

        return mag_id;
    }
}
