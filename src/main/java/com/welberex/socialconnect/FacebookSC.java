/*
 * Declares a public class that has no fields or methods.
 */
package com.welberex.socialconnect;

public class FacebookSC
{
}
