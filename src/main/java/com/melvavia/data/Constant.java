package com.melvavia.data;

public class Constant {

    /**
     * The web service: api calls go to BASE_URL + endpoint name; an endpoint that starts with ':'
     * (a port and path) goes to HOST + that endpoint.
     */
    public static final String HOST = "http://localhost";
    public static final String BASE_URL = HOST + ":9989/api/";
    /** Where the uploaded pictures are served, by stored name. */
    public static final String IMAGE_URL = HOST + ":9989/assets/user/";

    public enum API_RESULT {
        SUCCESS, FAIL
    }
}
