package com.facebook;

/** Stand-in for the Facebook login SDK's GraphResponse (a sign-in service): the type only. */
public class GraphResponse {
}
