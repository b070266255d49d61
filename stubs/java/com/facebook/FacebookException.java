package com.facebook;

/** Stand-in for the Facebook login SDK's FacebookException (a sign-in service). */
public class FacebookException extends RuntimeException {
}
