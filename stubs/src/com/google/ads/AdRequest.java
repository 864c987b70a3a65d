// Stand-in for the Google ads SDK's AdRequest (an ad service). An empty ad request.
package com.google.ads;

public class AdRequest {
}
